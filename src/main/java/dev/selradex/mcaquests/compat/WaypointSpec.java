package dev.selradex.mcaquests.compat;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** A waypoint handed to map backends; {@code key} identifies it for later withdrawal. */
public record WaypointSpec(String key, Component label, ResourceKey<Level> dimension, BlockPos pos) {}
