package dev.selradex.mcaquests.project;

import dev.selradex.mcaquests.network.ProjectObjectiveLine;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * One project as the client's project log and menu show it.
 *
 * @param instanceKey  the project copy's key ({@code ProjectState.Key.asString})
 * @param scopeLabel   where it runs, normally the village's name
 * @param pausedReason why it does not advance, when it does not
 */
public record ProjectLogEntry(String instanceKey, ResourceLocation projectId, Component title, Component phaseLabel,
                              Component scopeLabel, Optional<Component> pausedReason,
                              List<ProjectObjectiveLine> objectives) {

    public ProjectLogEntry {
        objectives = List.copyOf(objectives);
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130072_(instanceKey, 512);
        buf.m_130085_(projectId);
        buf.m_130083_(title);
        buf.m_130083_(phaseLabel);
        buf.m_130083_(scopeLabel);
        buf.m_236835_(pausedReason, FriendlyByteBuf::m_130083_);
        buf.m_130130_(objectives.size());
        objectives.forEach(line -> line.write(buf));
    }

    public static ProjectLogEntry read(FriendlyByteBuf buf) {
        String key = buf.m_130136_(512);
        ResourceLocation id = buf.m_130281_();
        Component title = buf.m_130238_();
        Component phase = buf.m_130238_();
        Component scope = buf.m_130238_();
        Optional<Component> paused = buf.m_236860_(FriendlyByteBuf::m_130238_);
        int size = buf.m_130242_();
        List<ProjectObjectiveLine> lines = new ArrayList<>(size);
        for (int i = 0; i < size; i++) lines.add(ProjectObjectiveLine.read(buf));
        return new ProjectLogEntry(key, id, title, phase, scope, paused, lines);
    }
}
