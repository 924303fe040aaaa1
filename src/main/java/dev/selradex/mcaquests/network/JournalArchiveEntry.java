package dev.selradex.mcaquests.network;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** One line of the journal's archive: a finished quest and how many times it was done. */
public record JournalArchiveEntry(ResourceLocation questId, Component questTitle, int count) {
}
