/*
 * Client setup registers the inspect and journal key mappings and four HUD overlays on the mod
 * bus. A nested class on the Forge bus polls the journal key and ticks map backends each tick, and
 * clears client data on logout. The marker and tracker overlays both read the primary task from
 * ClientGuidanceData. The marker rotates the target's world offset into the player's frame and
 * lets a shared EdgeIndicatorSmoother turn it smoothly from frame to frame. That smoother and the
 * last frame time are the only state kept between frames.
 */
package dev.selradex.mcaquests.client;

import dev.selradex.mcaquests.McaQuestsConfig;
import dev.selradex.mcaquests.api.client.McaQuestsClientApi;
import dev.selradex.mcaquests.client.gui.GuiTextures;
import dev.selradex.mcaquests.client.map.ClientMapWaypointRegistry;
import dev.selradex.mcaquests.client.marker.EdgeIndicatorSmoother;
import dev.selradex.mcaquests.client.marker.MarkerIcons;
import dev.selradex.mcaquests.compat.MapWaypointBackend;
import dev.selradex.mcaquests.quest.guidance.ActiveGuidance;
import dev.selradex.mcaquests.quest.guidance.GuidanceMode;
import dev.selradex.mcaquests.quest.guidance.GuidanceTarget;
import dev.selradex.mcaquests.quest.guidance.TaskGuide;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client setup: the inspect and journal keys, and the HUD overlays (lens plate, progress lines, quest tracker, marker). */
@Mod.EventBusSubscriber(modid = "mcaquests", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class QuestClientSetup {
    /**
     * Both mappings share this category, so they are grouped together in the controls list.
     */
    private static final String CATEGORY = "key.categories.mcaquests";
    /** Inspect lens (V). */
    public static final KeyMapping INSPECT = new KeyMapping("key.mcaquests.inspect", 86, CATEGORY);
    /** Quest journal (J). */
    public static final KeyMapping JOURNAL = new KeyMapping("key.mcaquests.journal", 74, CATEGORY);

    /**
     * This holds the marker's smoothed screen direction from one frame to the next; it is reset
     * whenever the marker is not shown, so it starts again when the marker reappears.
     */
    private static final EdgeIndicatorSmoother HEADING = new EdgeIndicatorSmoother();
    /**
     * This is the nanoTime of the last frame that passed the visibility checks; 0 means no frame
     * yet, which makes the first dt 0.
     */
    private static long lastMarkerNanos;

    private QuestClientSetup() {
    }

    @SubscribeEvent
    public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        event.register(INSPECT);
        event.register(JOURNAL);
    }

    @SubscribeEvent
    public static void onRegisterOverlays(RegisterGuiOverlaysEvent event) {
        event.registerAboveAll("action_lens", new ActionLensClient.Overlay());
        event.registerAboveAll("progress_feedback", QuestClientSetup::renderProgress);
        event.registerAboveAll("quest_tracker", QuestClientSetup::renderTracker);
        event.registerAboveAll("quest_marker", QuestClientSetup::renderMarker);
    }

    /**
     * The guided target's marker: its kind's icon at the edge of the screen, turned smoothly
     * towards the target (ahead is up), while the target is in the player's dimension.
     */
    private static void renderMarker(ForgeGui gui, GuiGraphics graphics, float partialTick, int width, int height) {
        Minecraft mc = Minecraft.m_91087_();
        Optional<GuidanceTarget> target = ClientGuidanceData.primaryTask().flatMap(TaskGuide::spatial)
                .map(ActiveGuidance::target);
        // The marker is hidden, with smoothing reset, when the config is off, when the HUD is
        // hidden, when mc.f_91080_ is set, when there is no mc.f_91074_, when there is no spatial
        // target, or when the target is in another dimension. The null check on mc.f_91074_ comes
        // before mc.f_91073_ is read.
        if (!McaQuestsConfig.CLIENT.showQuestMarker.get() || !ClientQuestData.isHudVisible() || mc.f_91080_ != null
                || mc.f_91074_ == null || target.isEmpty() || !target.get().dimension().equals(mc.f_91073_.m_46472_())) {
            HEADING.reset();
            return;
        }
        // Adding 0.5 aims at the centre of the target block rather than its corner.
        double dx = target.get().pos().m_123341_() + 0.5D - mc.f_91074_.m_20185_();
        double dz = target.get().pos().m_123343_() + 0.5D - mc.f_91074_.m_20189_();
        double yaw = Math.toRadians(mc.f_91074_.getYRot());
        // This rotates the horizontal offset by the player's yaw. At yaw 0 a target at dx 0, dz 10
        // gives right 0 and ahead 10, so it is straight ahead. A target at dx 10, dz 0 gives right
        // -10 and ahead 0, so it lies to the left.
        double right = -dx * Math.cos(yaw) - dz * Math.sin(yaw);
        double ahead = -dx * Math.sin(yaw) + dz * Math.cos(yaw);
        double length = Math.hypot(right, ahead);
        long now = System.nanoTime();
        // The frame gap is in seconds; at 60 fps it is about 0.0167.
        double dt = lastMarkerNanos == 0L ? 0.0D : (now - lastMarkerNanos) / 1.0E9D;
        lastMarkerNanos = now;
        // With the player almost on the target there is no direction, so nothing is drawn. The y
        // component is -ahead because screen y grows downward and ahead must point up. When update
        // returns false the icon is also skipped.
        if (length < 1.0E-6D || !HEADING.update(right / length, -ahead / length, dt, 0.15D)) {
            return;
        }
        GuiTextures.Sprite icon = MarkerIcons.of(target.get().kind());
        // The icon sits on a circle of this radius around the screen centre, 12 px inside the
        // shorter half; a 480 by 270 screen gives 135 - 12 = 123.
        int reach = Math.min(width, height) / 2 - 12;
        // The unit direction is scaled by reach, added to the centre, and shifted by half the icon
        // size, so the icon is centred on that point.
        graphics.blit(icon.texture(), (int) (width / 2 + HEADING.x() * reach) - icon.width() / 2,
                (int) (height / 2 + HEADING.y() * reach) - icon.height() / 2, 0, 0, icon.width(), icon.height(),
                icon.width(), icon.height());
    }

    /** The live progress lines, centred above the hotbar. */
    private static void renderProgress(ForgeGui gui, GuiGraphics graphics, float partialTick, int width, int height) {
        Minecraft mc = Minecraft.m_91087_();
        List<Component> lines = ProgressFeedback.current();
        // Nothing is drawn when there are no lines or when mc.f_91066_.f_92062_ is set.
        if (!lines.isEmpty() && !mc.f_91066_.f_92062_) {
            // The plate grows upward from 60 px above the bottom edge, 10 px per line; three lines
            // on a 270 px screen start at y = 270 - 60 - 30 = 180.
            plate(graphics, mc.f_91062_, lines, width / 2, height - 60 - lines.size() * 10, true);
        }
    }

    /** The guided task at the top left: automatic focus's reason, title, next action, count, and its area when shown. */
    private static void renderTracker(ForgeGui gui, GuiGraphics graphics, float partialTick, int width, int height) {
        Minecraft mc = Minecraft.m_91087_();
        Optional<TaskGuide> guided = ClientGuidanceData.primaryTask();
        if (!McaQuestsConfig.CLIENT.showQuestTrackerHud.get() || !ClientQuestData.isHudVisible()
                || mc.f_91080_ != null || guided.isEmpty()) {
            return;
        }
        TaskGuide task = guided.get();
        List<Component> lines = new ArrayList<>();
        // The reason line is shown only while focus is automatic, because a manual choice needs no
        // explanation.
        if (ClientGuidanceData.mode() == GuidanceMode.AUTO) {
            ClientGuidanceData.reason().ifPresent(lines::add);
        }
        lines.addAll(List.of(task.title(), task.action()));
        // The count line is omitted when required is 0 or less; otherwise it reads, for example,
        // "3/5".
        if (task.required() > 0) {
            lines.add(Component.m_237113_(task.current() + "/" + task.required()));
        }
        // The area line is added only when the shown build area belongs to this task's villager,
        // to this quest id, and to the player's current dimension.
        BuildAreaClient.area().filter(area -> area.villagerUuid().equals(task.villagerUuid())
                && area.questId().equals(task.id()) && area.dimension().equals(mc.f_91073_.m_46472_().m_135782_()))
                .ifPresent(area -> lines.add(Component.m_264642_("mcaquests.hud.area",
                "Area: %s %s %s, radius %s", area.center().m_123341_(), area.center().m_123342_(),
                area.center().m_123343_(), area.radius())));
        plate(graphics, mc.f_91062_, lines, 6, 6, false);
    }

    /** White lines on a dark plate, left-aligned at x or centred on it. */
    private static void plate(GuiGraphics graphics, Font font, List<Component> lines, int x, int y, boolean centred) {
        // The plate is as wide as its widest line; with no lines the width is 0.
        int width = lines.stream().mapToInt(font::m_92852_).max().orElse(0);
        int left = centred ? x - width / 2 : x;
        // The background extends 3 px on each side and ends 1 px under the last 10 px row; 0xA0 in
        // the top byte makes it partly transparent.
        graphics.m_280509_(left - 3, y - 3, left + width + 3, y + lines.size() * 10 + 1, 0xA0101010);
        for (int i = 0; i < lines.size(); i++) {
            // The first line is drawn in a gold colour as a header and the rest in white, all with
            // shadow.
            graphics.m_280614_(font, lines.get(i), left, y + i * 10, i == 0 ? 0xFFD24D : 0xFFFFFF, true);
        }
    }

    /** FORGE-bus side: the journal key, map backend housekeeping, and dropping client data on logout. */
    @Mod.EventBusSubscriber(modid = "mcaquests", value = Dist.CLIENT)
    public static final class Events {
        private Events() {
        }

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            if (event.phase != TickEvent.Phase.END) {
                return;
            }
            Minecraft mc = Minecraft.m_91087_();
            // Every queued click is drained each tick, so presses made while a screen is open are
            // discarded rather than kept for later; null asks for the journal with no focused
            // quest.
            while (JOURNAL.consumeClick()) {
                if (mc.f_91080_ == null && mc.f_91074_ != null) {
                    McaQuestsClientApi.openQuestLog(null);
                }
            }
            // backends() returns a copy, so a backend registered during this loop is ticked from
            // the next tick on.
            ClientMapWaypointRegistry.backends().forEach(MapWaypointBackend::clientTick);
        }

        @SubscribeEvent
        public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
            // Each store is emptied on logout so nothing from the last world shows on the next
            // one.
            ClientQuestData.set(List.of());
            ClientProjectData.set(List.of());
            ClientJournalData.set(List.of());
            ClientGuidanceData.clear();
            BuildAreaClient.clear();
            ProgressFeedback.clear();
        }
    }
}
