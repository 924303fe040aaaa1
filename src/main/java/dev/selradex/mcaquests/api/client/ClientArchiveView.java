/*
 * Read-only archive row holding a quest's key, id, title and completion count.
 */
package dev.selradex.mcaquests.api.client;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public record ClientArchiveView(String archiveKey, ResourceLocation questId, Component title, int completions) {
}
