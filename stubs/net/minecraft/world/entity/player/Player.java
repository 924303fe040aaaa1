// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.player.Player: a player with a profile and an inventory.
package net.minecraft.world.entity.player;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A player named by its game profile: its main hand is its inventory's selected slot, and its save
 * adds inventory, selected slot and experience to LivingEntity's health. Minecraft's score and
 * abilities are absent.
 */
public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.getId());
        moveTo(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yRot, 0.0F);
    }

    /** getGameProfile */
    public GameProfile m_36316_() {
        return gameProfile;
    }

    /** getInventory */
    public Inventory m_150109_() {
        return inventory;
    }

    /** Drops the stack at the player's feet as an item entity; null for an empty stack. */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.m_41619_()) {
            return null;
        }
        // Minecraft drops from eye height minus 0.3, with a throw motion and a 40-tick pickup
        // delay.
        ItemEntity dropped = new ItemEntity(m_9236_(), m_20185_(), getY() + 1.5, m_20189_(), stack);
        if (includeThrowerName) {
            dropped.setThrower(m_20148_());
        }
        m_9236_().addFreshEntity(dropped);
        return dropped;
    }

    /**
     * Minecraft also adds the points to the score and changes levels through giveExperienceLevels,
     * which plays the level-up sound.
     */
    public void giveExperiencePoints(int points) {
        experienceProgress += (float) points / getXpNeededForNextLevel();
        totalExperience = Math.max(0, totalExperience + points);
        while (experienceProgress < 0.0F) {
            float lost = experienceProgress * getXpNeededForNextLevel();
            if (experienceLevel > 0) {
                experienceLevel--;
                experienceProgress = 1.0F + lost / getXpNeededForNextLevel();
            } else {
                experienceLevel = 0;
                experienceProgress = 0.0F;
            }
        }
        while (experienceProgress >= 1.0F) {
            experienceProgress = (experienceProgress - 1.0F) * getXpNeededForNextLevel();
            experienceLevel++;
            experienceProgress /= getXpNeededForNextLevel();
        }
    }

    public int getXpNeededForNextLevel() {
        if (experienceLevel >= 30) {
            return 112 + (experienceLevel - 30) * 9;
        }
        return experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }

    /** displayClientMessage: shown in chat, or above the hotbar when actionBar is true. */
    public void m_5661_(Component message, boolean actionBar) {
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(gameProfile.getName());
    }

    @Override
    public String m_6302_() {
        return gameProfile.getName();
    }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : super.getItemInHand(hand);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            inventory.setItem(inventory.selected, stack);
        } else {
            super.setItemInHand(hand, stack);
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag out) {
        super.addAdditionalSaveData(out);
        out.m_128365_("Inventory", inventory.save(new ListTag()));
        out.m_128405_("SelectedItemSlot", inventory.selected);
        out.m_128405_("XpLevel", experienceLevel);
        out.m_128405_("XpTotal", totalExperience);
        // Minecraft stores XpP as a float.
        out.putDouble("XpP", experienceProgress);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag saved) {
        super.readAdditionalSaveData(saved);
        inventory.load(saved.m_128437_("Inventory", CompoundTag.TAG_COMPOUND));
        inventory.selected = saved.m_128451_("SelectedItemSlot");
        experienceLevel = saved.m_128451_("XpLevel");
        totalExperience = saved.m_128451_("XpTotal");
        experienceProgress = (float) saved.getDouble("XpP");
    }
}
