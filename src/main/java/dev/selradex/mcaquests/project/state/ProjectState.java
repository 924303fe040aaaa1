package dev.selradex.mcaquests.project.state;

import dev.selradex.mcaquests.project.scope.ScopeIdentity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.OptionalInt;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

/**
 * One running copy of a project in one place (its scope, normally a village): the phase it is in,
 * the shared progress of that phase's objectives, who takes part and which villagers sponsor it.
 */
public final class ProjectState {

    /** A project copy's identity: the project and the scope it runs in. */
    public record Key(ResourceLocation projectId, String scope) {
        public String asString() {
            return projectId + "@" + scope;
        }
    }

    private final ResourceLocation projectId;
    private final ScopeIdentity scope;
    private int currentPhase;
    private final List<SharedObjectiveProgress> progress = new ArrayList<>();
    private final Set<UUID> participants = new LinkedHashSet<>();
    private final Set<UUID> sponsors = new LinkedHashSet<>();
    private List<String> fingerprints = List.of();
    private boolean complete;

    public ProjectState(ResourceLocation projectId, ScopeIdentity scope) {
        this.projectId = projectId;
        this.scope = scope;
    }

    public Key key() {
        return new Key(projectId, scope.identity());
    }

    public ResourceLocation projectId() {
        return projectId;
    }

    public ScopeIdentity scope() {
        return scope;
    }

    public OptionalInt villageId() {
        return scope.villageId();
    }

    public ResourceLocation anchorDimension() {
        return scope.dimension();
    }

    public int currentPhase() {
        return currentPhase;
    }

    public int progressCount() {
        return progress.size();
    }

    public SharedObjectiveProgress progress(int index) {
        return progress.get(index);
    }

    /** Players who joined, in joining order. */
    public Set<UUID> participants() {
        return participants;
    }

    /** The villagers who put the project to the village, first one first. */
    public Set<UUID> sponsors() {
        return sponsors;
    }

    /** The objective fingerprints of the current phase as it was entered. */
    public List<String> fingerprints() {
        return fingerprints;
    }

    public boolean isComplete() {
        return complete;
    }

    /** Starts phase {@code phase} with fresh progress for {@code objectiveCount} objectives. */
    public void enterPhase(int phase, int objectiveCount, List<String> phaseFingerprints) {
        currentPhase = phase;
        progress.clear();
        for (int i = 0; i < objectiveCount; i++) progress.add(new SharedObjectiveProgress());
        fingerprints = List.copyOf(phaseFingerprints);
    }

    /** Takes on objectives appended to the current phase since it started, keeping progress. */
    public void adopt(int objectiveCount, List<String> phaseFingerprints) {
        while (progress.size() < objectiveCount) progress.add(new SharedObjectiveProgress());
        fingerprints = List.copyOf(phaseFingerprints);
    }

    public void complete() {
        complete = true;
    }

    /** Opens a finished project again for a new run; participants must join anew. */
    public void restart() {
        complete = false;
        participants.clear();
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("project", projectId.toString());
        tag.m_128359_("scope", scope.identity());
        scope.villageId().ifPresent(id -> tag.m_128405_("village", id));
        tag.m_128359_("dimension", scope.dimension().toString());
        tag.m_128356_("anchor", scope.anchor().m_121878_());
        tag.m_128405_("phase", currentPhase);
        ListTag list = new ListTag();
        progress.forEach(p -> list.add(p.save()));
        tag.m_128365_("progress", list);
        tag.m_128365_("participants", saveUuids(participants));
        tag.m_128365_("sponsors", saveUuids(sponsors));
        ListTag prints = new ListTag();
        fingerprints.forEach(print -> prints.add(StringTag.m_129297_(print)));
        tag.m_128365_("fingerprints", prints);
        tag.m_128379_("complete", complete);
        return tag;
    }

    public static ProjectState load(CompoundTag tag) {
        ScopeIdentity scope = new ScopeIdentity(tag.m_128461_("scope"),
                tag.m_128441_("village") ? OptionalInt.of(tag.m_128451_("village")) : OptionalInt.empty(),
                new ResourceLocation(tag.m_128461_("dimension")), BlockPos.m_122022_(tag.m_128454_("anchor")));
        ProjectState state = new ProjectState(new ResourceLocation(tag.m_128461_("project")), scope);
        state.currentPhase = tag.m_128451_("phase");
        ListTag list = tag.m_128437_("progress", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) state.progress.add(SharedObjectiveProgress.load(list.m_128728_(i)));
        state.participants.addAll(loadUuids(tag.m_128437_("participants", Tag.TAG_STRING)));
        state.sponsors.addAll(loadUuids(tag.m_128437_("sponsors", Tag.TAG_STRING)));
        ListTag prints = tag.m_128437_("fingerprints", Tag.TAG_STRING);
        List<String> loaded = new ArrayList<>();
        for (int i = 0; i < prints.size(); i++) loaded.add(prints.m_128778_(i));
        state.fingerprints = List.copyOf(loaded);
        state.complete = tag.m_128471_("complete");
        return state;
    }

    static ListTag saveUuids(Collection<UUID> ids) {
        ListTag list = new ListTag();
        ids.forEach(id -> list.add(StringTag.m_129297_(id.toString())));
        return list;
    }

    static List<UUID> loadUuids(ListTag list) {
        List<UUID> ids = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) ids.add(UUID.fromString(list.m_128778_(i)));
        return ids;
    }
}
