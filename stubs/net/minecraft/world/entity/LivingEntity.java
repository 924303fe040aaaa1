// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.LivingEntity: an entity with health and hands.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Keeps health (clamped to 0..max), two held stacks and an empty brain in plain fields. Only
 * health is saved, whereas Minecraft also saves attributes and effects.
 */
public class LivingEntity extends Entity {
    private float maxHealth = 20.0F;
    private float health = 20.0F;
    private ItemStack mainHand = ItemStack.f_41583_;
    private ItemStack offHand = ItemStack.f_41583_;
    private final Brain<?> brain = new Brain<>();

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    public Brain<?> getBrain() {
        return brain;
    }

    /** getHealth */
    public float m_21223_() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, maxHealth));
    }

    /** getMaxHealth */
    public float m_21233_() {
        return maxHealth;
    }

    /** Sets the maximum health (vanilla's max-health attribute) and heals to it. */
    public void setMaxHealth(float maxHealth) {
        this.maxHealth = maxHealth;
        this.health = maxHealth;
    }

    /** isAlive */
    @Override
    public boolean m_6084_() {
        return !m_213877_() && health > 0.0F;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? mainHand : offHand;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            mainHand = stack;
        } else {
            offHand = stack;
        }
    }

    /** getMainHandItem */
    public ItemStack m_21205_() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag out) {
        out.putDouble("Health", health);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag saved) {
        // Assigns the value without setHealth's clamp, whereas Minecraft reads it through
        // setHealth.
        if (saved.m_128425_("Health", CompoundTag.TAG_ANY_NUMERIC)) {
            health = (float) saved.getDouble("Health");
        }
    }
}
