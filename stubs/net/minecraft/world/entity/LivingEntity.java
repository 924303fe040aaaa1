// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.LivingEntity: an entity with health and hands.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private float maxHealth = 20.0F;
    private float health = 20.0F;
    private boolean dead;
    @Nullable
    private DamageSource lastDamageSource;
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

    public void heal(float amount) {
        if (health > 0.0F) {
            setHealth(health + amount);
        }
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    /** Takes the damage; at no health the entity dies. False when it was already dead or removed. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (m_213877_() || isDeadOrDying() || amount <= 0.0F) {
            return false;
        }
        lastDamageSource = source;
        setHealth(health - amount);
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    /** Marks the entity dead; a non-player is removed at once (vanilla waits for the death animation). */
    public void die(DamageSource source) {
        if (dead) {
            return;
        }
        dead = true;
        lastDamageSource = source;
        remove(RemovalReason.KILLED);
    }

    @Override
    public void kill() {
        hurt(new DamageSource("genericKill", null, null), Float.MAX_VALUE);
    }

    @Nullable
    public DamageSource getLastDamageSource() {
        return lastDamageSource;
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

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag out) {
        out.putDouble("Health", health);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag saved) {
        if (saved.m_128425_("Health", CompoundTag.TAG_ANY_NUMERIC)) {
            health = (float) saved.getDouble("Health");
        }
    }
}
