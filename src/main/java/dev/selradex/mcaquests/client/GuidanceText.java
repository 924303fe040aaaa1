package dev.selradex.mcaquests.client;

import dev.selradex.mcaquests.api.guide.TargetRole;
import dev.selradex.mcaquests.quest.guidance.GuidanceTarget;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

/** Guidance targets as text: coordinates, and where a target lies from the player. */
public final class GuidanceText {
    private static final String[] DIRECTIONS = {"north", "northeast", "east", "southeast", "south", "southwest",
            "west", "northwest"};

    private GuidanceText() {
    }

    /** The target's block coordinates, as "x y z". */
    public static String plain(GuidanceTarget target) {
        BlockPos pos = target.pos();
        return pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_();
    }

    public static Component withRole(TargetRole role, Component line) {
        return Component.m_264642_("mcaquests.guidance.with_role", "%s: %s", role.label(), line);
    }

    /** The label, then distance and compass direction from the player, or the dimension when it is elsewhere. */
    public static Component line(GuidanceTarget target, LocalPlayer player, @Nullable ClientLevel level) {
        if (level == null || !level.m_46472_().equals(target.dimension())) {
            return Component.m_264642_("mcaquests.guidance.elsewhere", "%s (in %s)", target.label(),
                    target.dimension().m_135782_().toString());
        }
        BlockPos from = player.m_20183_();
        int dx = target.pos().m_123341_() - from.m_123341_();
        int dy = target.horizontal() ? 0 : target.pos().m_123342_() - from.m_123342_();
        int dz = target.pos().m_123343_() - from.m_123343_();
        int distance = (int) Math.round(Math.sqrt((double) dx * dx + (double) dy * dy + (double) dz * dz));
        // atan2(dx, -dz) is 0 toward north (-z) and grows clockwise, in eighths of a turn.
        int octant = (int) Math.round(Math.atan2(dx, -dz) / (Math.PI / 4));
        String where = distance <= target.arriveRadius() ? "here"
                : (target.approximate() ? "about " : "") + distance + " m " + DIRECTIONS[Math.floorMod(octant, 8)];
        return Component.m_264642_(target.lastKnown() ? "mcaquests.guidance.line.last_known" : "mcaquests.guidance.line",
                target.lastKnown() ? "%s, last seen %s" : "%s, %s", target.label(), where);
    }
}
