/*
 * Represents a guidance choice as an immutable value: AUTO or OFF with no target, or FOCUS aimed
 * at a quest or a project, stored in a versioned compound tag. The factories build the FOCUS
 * cases, and focusesQuest and focusesProject decide which target is usable. matches tests a live
 * quest against the target, and load falls back to AUTO when a stored FOCUS names no usable
 * target.
 */
package dev.selradex.mcaquests.state;

import dev.selradex.mcaquests.quest.guidance.GuidanceMode;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/**
 * Immutable guidance choice. FOCUS carries either an exact quest instance,
 * a legacy (questId, villagerUuid) fallback, or a project key, optionally with
 * the objective being pointed at.
 */
public record GuidanceSelection(GuidanceMode mode,
        @Nullable ResourceLocation questId, @Nullable UUID villagerUuid,
        @Nullable UUID instance,
        String objectiveKey, String projectKey) {

    public static final int VERSION = 1;
    public static final GuidanceSelection AUTO = new GuidanceSelection(GuidanceMode.AUTO, null, null, null, "", "");
    public static final GuidanceSelection OFF = new GuidanceSelection(GuidanceMode.OFF, null, null, null, "", "");

    /**
     * Mapping a null mode to AUTO and null keys to empty strings lets focusesProject and save call
     * isEmpty without any null checks.
     */
    public GuidanceSelection {
        mode = mode == null ? GuidanceMode.AUTO : mode;
        objectiveKey = objectiveKey == null ? "" : objectiveKey;
        projectKey = projectKey == null ? "" : projectKey;
    }

    public static GuidanceSelection quest(ActiveQuest quest, String objectiveKey) {
        return new GuidanceSelection(GuidanceMode.FOCUS, quest.questId(),
                quest.villagerUuid(), quest.instance(), objectiveKey, "");
    }

    /**
     * Leaves instance null, so matches compares the quest id and villager pair instead of an exact
     * instance.
     */
    public static GuidanceSelection legacy(TrackedQuest tracked) {
        return new GuidanceSelection(GuidanceMode.FOCUS, tracked.questId(), tracked.villagerUuid(), null, "", "");
    }

    public static GuidanceSelection project(String projectKey, String objectiveKey) {
        return new GuidanceSelection(GuidanceMode.FOCUS, null, null, null, objectiveKey, projectKey);
    }

    /**
     * Needs both questId and villagerUuid. A selection with only an instance set does not count as
     * focusing a quest, and matches then returns false.
     */
    public boolean focusesQuest() {
        return mode == GuidanceMode.FOCUS && questId != null && villagerUuid != null;
    }

    public boolean focusesProject() {
        return mode == GuidanceMode.FOCUS && !projectKey.isEmpty();
    }

    /** Whether this selection names {@code quest}; exact instance wins over the legacy pair. */
    public boolean matches(ActiveQuest quest) {
        if (!focusesQuest()) {
            return false;
        }
        // When an instance is present the id pair is ignored, so a quest with the same id and
        // villager but a different instance does not match.
        if (instance != null) {
            return quest.isInstance(instance);
        }
        return quest.questId().equals(questId) && quest.villagerUuid().equals(villagerUuid);
    }

    public GuidanceSelection withObjective(String objectiveKey) {
        return new GuidanceSelection(mode, questId, villagerUuid, instance, objectiveKey, projectKey);
    }

    public CompoundTag save() {
        CompoundTag compound = new CompoundTag();
        compound.m_128405_("v", VERSION);
        compound.m_128359_("mode", mode.id());
        // Null ids and empty keys are left out of the tag, and load turns their absence back into
        // null or an empty string.
        if (questId != null) {
            compound.m_128359_("quest", questId.toString());
        }
        if (villagerUuid != null) {
            compound.m_128362_("villager", villagerUuid);
        }
        if (instance != null) {
            compound.m_128362_("instance", instance);
        }
        if (!objectiveKey.isEmpty()) {
            compound.m_128359_("objective", objectiveKey);
        }
        if (!projectKey.isEmpty()) {
            compound.m_128359_("project", projectKey);
        }
        return compound;
    }

    public static Optional<GuidanceSelection> load(CompoundTag compound) {
        // Rejects tags without a mode, and tags whose version is above VERSION, so a newer layout
        // is not read as this one.
        if (!compound.m_128441_("mode") || compound.m_128451_("v") > VERSION) {
            return Optional.empty();
        }
        GuidanceMode mode = GuidanceMode.byId(compound.m_128461_("mode"));
        ResourceLocation quest = compound.m_128441_("quest")
                ? ResourceLocation.m_135820_(compound.m_128461_("quest")) : null;
        UUID villager = compound.m_128403_("villager") ? compound.m_128342_("villager") : null;
        UUID instance = compound.m_128403_("instance") ? compound.m_128342_("instance") : null;
        GuidanceSelection loaded = new GuidanceSelection(mode, quest, villager, instance,
                compound.m_128461_("objective"), compound.m_128461_("project"));
        // A FOCUS with no valid target loads as AUTO.
        if (mode == GuidanceMode.FOCUS && !loaded.focusesQuest() && !loaded.focusesProject()) {
            // Example: a FOCUS tag holding a quest id but no villager and no project loads as
            // AUTO, not as a FOCUS that matches nothing.
            return Optional.of(AUTO);
        }
        return Optional.of(loaded);
    }
}
