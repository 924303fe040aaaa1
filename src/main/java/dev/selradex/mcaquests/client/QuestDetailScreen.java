/*
 * Shows one quest execution, picked by instanceKey, as a scrolling column of wrapped text rows,
 * progress bars and compact buttons built from the TaskGuide and GuideDetail held in
 * ClientGuidanceData. Each build lays content out top to bottom with one shared cursor that the
 * text, gap, bar, row and button helpers all advance, so every row and scrolled widget records its
 * unscrolled Y. The tick renews the server request on a fixed period and rebuilds only when a
 * compared field or the follow state differs from the snapshot taken at build time. Rendering
 * draws only rows that overlap the visible well, and closing or leaving for the world sends an
 * empty-key request to stop detail.
 */
package dev.selradex.mcaquests.client;

import dev.selradex.mcaquests.McaQuestsConfig;
import dev.selradex.mcaquests.api.guide.ExecutionStatus;
import dev.selradex.mcaquests.api.guide.GuideVerb;
import dev.selradex.mcaquests.api.guide.LocationState;
import dev.selradex.mcaquests.api.guide.ObjectiveGuide;
import dev.selradex.mcaquests.client.gui.GuiTextures;
import dev.selradex.mcaquests.client.gui.McaButton;
import dev.selradex.mcaquests.client.gui.Panel;
import dev.selradex.mcaquests.client.map.ClientMapWaypointRegistry;
import dev.selradex.mcaquests.client.map.MapActionScreen;
import dev.selradex.mcaquests.network.GuideDetailRequestC2SPacket;
import dev.selradex.mcaquests.network.ProjectScopeRequestC2SPacket;
import dev.selradex.mcaquests.network.QuestAreaRequestC2SPacket;
import dev.selradex.mcaquests.network.QuestNetwork;
import dev.selradex.mcaquests.network.QuestTrackC2SPacket;
import dev.selradex.mcaquests.quest.guidance.GuidanceKind;
import dev.selradex.mcaquests.quest.guidance.GuidanceMode;
import dev.selradex.mcaquests.quest.guidance.GuideDetail;
import dev.selradex.mcaquests.quest.guidance.TaskGuide;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * The player-facing detail of one quest execution.
 *
 * <p>Everything it renders is already produced: the {@link TaskGuide} arrives
 * in the list snapshot and the {@link GuideDetail} in reply to the request this
 * screen sends on open. It recomputes none of the guidance logic.</p>
 */
public class QuestDetailScreen extends McaQuestsScreen {
    /**
     * Inset from both content edges; it is also added once below the last row to set the content
     * height.
     */
    private static final int PAD = 5;
    /**
     * Height of every compact button; a row of buttons moves the cursor by BUTTON_H + 2, and the
     * follow-objective button moves it by BUTTON_H + 1.
     */
    private static final int BUTTON_H = 14;
    /**
     * Renewal period for the detail request: with ticks % 40, requests go out on ticks 40, 80, 120
     * and so on.
     */
    private static final int RENEW_TICKS = 40;

    /**
     * Screen returned to on close; when null, closing falls back to the superclass behaviour.
     */
    @Nullable
    private final Screen parent;
    /**
     * Key used for every ClientGuidanceData lookup and every detail request this screen sends.
     */
    private final String instanceKey;

    /**
     * One wrapped line of content and where it sits, in unscrolled panel
     * coordinates.
     */
    private record Row(Component text, int indent, int colour, int contentY,
            int height, @Nullable GuiTextures.Sprite icon,
            int barCurrent, int barMax) {
    }

    /**
     * Cleared and refilled on each build; both rendering and narration read it.
     */
    private final List<Row> rows = new ArrayList<>();
    /**
     * The detail as it was when the page was last built; the tick compares fresh data against it
     * to decide on a rebuild.
     */
    @Nullable
    private GuideDetail shownDetail;
    @Nullable
    private TaskGuide shownTask;
    /**
     * Follow state at build time; the first button's label and action both depend on it.
     */
    private boolean shownFocused;
    /**
     * Running content Y while building, reset to 0 on each build; its final value plus PAD becomes
     * the scroll height.
     */
    private int cursor;
    /**
     * Stays 0 until the first tick, so only builds before then send the initial request; later
     * rebuilds rely on the periodic renewal instead.
     */
    private int ticks;

    public QuestDetailScreen(@Nullable Screen parent, String instanceKey) {
        super(Component.m_237115_("mcaquests.screen.detail.title"));
        this.parent = parent;
        this.instanceKey = instanceKey;
    }

    /**
     * Stops the detail stream first, then goes back to the parent only when both the parent and
     * the client instance exist.
     */
    @Override
    public void m_7379_() {
        // An empty key tells the server this screen no longer wants detail.
        QuestNetwork.CHANNEL.sendToServer(new GuideDetailRequestC2SPacket(""));

        if (parent != null && f_96541_ != null) {
            f_96541_.m_91152_(parent);
            return;
        }
        super.m_7379_();
    }

    /**
     * Clamped to at least 1 so a very narrow panel never gives a zero or negative wrap width; for
     * example, a content width of 200 gives 190.
     */
    private int wrapWidth() {
        return Math.max(1, contentWidth() - 2 * PAD);
    }

    /**
     * Prefers the task carried inside the detail reply, since it arrives together with the
     * objectives, and falls back to the list snapshot while no detail has arrived yet.
     */
    private Optional<TaskGuide> task() {
        Optional<GuideDetail> detail = ClientGuidanceData.detail(instanceKey);
        return detail.isPresent()
                ? detail.map(GuideDetail::task)
                : ClientGuidanceData.task(instanceKey);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Window resizes and rebuilds after the first tick skip this send; the tick loop keeps the
        // request alive from then on.
        if (ticks == 0) {
            QuestNetwork.CHANNEL.sendToServer(new GuideDetailRequestC2SPacket(instanceKey));
        }
        // The snapshot is taken before building, so later comparisons test exactly what is on
        // screen.
        shownDetail = ClientGuidanceData.detail(instanceKey).orElse(null);
        shownTask = task().orElse(null);
        shownFocused = focused();
        // Rows and cursor start fresh, so a rebuild never stacks onto the old layout.
        rows.clear();
        cursor = 0;

        // With no task, only the back button is added; rendering then shows the gone message.
        if (shownTask != null) {
            build(shownTask, shownDetail);
        }

        // Content height must be set after building, because only then does the cursor hold the
        // full layout height.
        view.setContentHeight(cursor + PAD);

        // The back button is a plain widget in the footer and does not scroll with the content.
        m_142416_(McaButton.create(Component.m_237115_("mcaquests.button.back"),
                        b -> m_7379_())
                .bounds(centerX() - 50, footerButtonY(), 100, 20).build());
    }

    /**
     * The page is laid out in this order: title and status, action buttons, the next-step section,
     * then either detail sections or a loading line, and finally troubleshooting and help. Every
     * helper called here appends below the previous one.
     */
    private void build(TaskGuide task, @Nullable GuideDetail detail) {
        text(task.title(), 0, 0x404040);
        text(Component.m_237110_("mcaquests.detail.status", task.verb().label(),
                task.execution().label()), 0, statusColour(task.execution()));
        gap(3);

        actionButtons(task);
        gap(4);

        heading("mcaquests.detail.section.next");
        text(task.action(), 4, 0x404040);
        task.reason().ifPresent(reason -> text(reason, 4, 0x4E6570));
        // A bar appears only for counted tasks; when required is 0, no progress row is added at
        // all.
        if (task.required() > 0) {
            bar(progressText(task.current(), task.required(), task.unit().label(),
                    task.progressKind().label()), 4, task.current(), task.required());
        }
        task.detail().ifPresent(d -> text(d, 4, 0x8A6A00));
        destination(task).ifPresent(d -> text(d, 4, 0x2C5C8A));
        text(Component.m_237110_("mcaquests.detail.location", task.location().label()),
                4, 0x707070);
        task.after().ifPresent(a -> text(a, 4, 0x4E6570));

        // Until the reply arrives, a loading line stands in for notes, objectives and recent
        // lines.
        if (detail == null) {
            gap(4);
            text(Component.m_237115_("mcaquests.detail.loading"), 0, 0x808080);
        } else {
            // Each detail section, heading included, is skipped when its list is empty.
            if (!detail.notes().isEmpty()) {
                gap(4);
                heading("mcaquests.detail.section.notes");
                detail.notes().forEach(note -> text(note, 4, 0x8A6A00));
            }

            if (!detail.objectives().isEmpty()) {
                gap(4);
                heading("mcaquests.detail.section.objectives");
                for (ObjectiveGuide objective : detail.objectives()) {
                    objective(task, objective);
                }
            }

            if (!detail.recent().isEmpty()) {
                gap(4);
                heading("mcaquests.detail.section.recent");
                detail.recent().forEach(line -> text(line, 4, 0x555555));
            }
        }

        gap(4);
        heading("mcaquests.detail.section.trouble");
        troubleshooting(task).forEach(line -> text(line, 4, 0x555555));

        gap(4);
        heading("mcaquests.detail.section.help");
        text(Component.m_237115_("mcaquests.detail.help.ask"), 4, 0x555555);
    }

    /**
     * The page's own actions: follow/unfollow, the area, coordinate copy and
     * map buttons where they apply, and the lens toggle.
     */
    private void actionButtons(TaskGuide task) {
        // x is threaded through each button call so that every button starts after the previous
        // one.
        int x = contentLeft() + PAD;
        int y = cursor;

        // Only when focused does the first button unfollow, by handing tracking back to auto.
        boolean focused = shownFocused;

        // Following the task passes an empty objective key, which tracks the task as a whole.
        x = button(x, y,
                Component.m_237115_(focused
                        ? "mcaquests.detail.button.unfollow" : "mcaquests.detail.button.follow"),
                Component.m_237115_(focused
                        ? "mcaquests.detail.tooltip.unfollow" : "mcaquests.detail.tooltip.follow"),
                () -> {
                    // The flag is captured when the page is built. The tick loop rebuilds when it
                    // changes, refreshing both the label and the action.
                    if (focused) {
                        QuestNetwork.CHANNEL.sendToServer(QuestTrackC2SPacket.auto());
                    } else {
                        follow(task, "");
                    }
                });

        // Only building and defending tasks have an area to show.
        if (task.verb() == GuideVerb.BUILD || task.verb() == GuideVerb.DEFEND) {
            x = button(x, y, Component.m_237115_("mcaquests.detail.button.area"),
                    Component.m_237115_("mcaquests.tooltip.show_area"),
                    () -> showArea(task));
        }

        // Copy and map actions need a drawable target, so non-drawable tasks show neither button.
        if (task.drawable()) {
            x = button(x, y, Component.m_237115_("mcaquests.detail.button.copy"),
                    Component.m_237115_("mcaquests.tooltip.copy_coords"), () -> {
                        // The copied text is the plain form of the target, and the same string is
                        // echoed back in the confirmation message.
                        String plain = GuidanceText.plain(task.target().get());
                        f_96541_.f_91068_.m_90911_(plain);
                        f_96541_.f_91074_.m_5661_(
                                Component.m_237110_("mcaquests.message.coords_copied", plain),
                                true);
                    });

            // The map button appears when at least one registered backend is usable or supports
            // navigation.
            if (ClientMapWaypointRegistry.backends().stream()
                    .anyMatch(b -> b.isUsable() || b.supportsNavigation())) {
                x = button(x, y, Component.m_237115_("mcaquests.detail.button.map"),
                        Component.m_237115_("mcaquests.atlas.actions"),
                        () -> task.spatial().ifPresent(guidance -> MapActionScreen.open(this, guidance)));
            }
        }

        // The lens button comes last, so its returned x is not needed.
        button(x, y,
                Component.m_237115_(ActionLensClient.toggled()
                        ? "mcaquests.detail.button.lens_off" : "mcaquests.detail.button.lens"),
                Component.m_237115_("mcaquests.detail.tooltip.lens"), () -> {
                    // Turning the lens on leaves the screen and stops detail; turning it off
                    // rebuilds instead, so the label switches to its "on" form.
                    ActionLensClient.setToggled(!ActionLensClient.toggled());
                    if (ActionLensClient.toggled()) {
                        // Turning the lens on returns to the world.
                        f_96541_.m_91152_(null);
                        QuestNetwork.CHANNEL.sendToServer(new GuideDetailRequestC2SPacket(""));
                    } else {
                        m_232761_();
                    }
                });

        // Moves the cursor below the last row of buttons, whether or not any button wrapped.
        cursor += BUTTON_H + 2;
    }

    /**
     * Places a button at the current cursor, wrapping when it would run past
     * the panel edge, and registers it with the scroll view.
     */
    private int button(int x, int y, Component label, Component tooltip, Runnable action) {
        // Button width is the label width plus 12; a label 60 pixels wide gives a 72-pixel button.
        int width = f_96547_.m_92852_(label) + 12;
        // A button wraps only when it is not already at the row start. This keeps a button wider
        // than the panel on its own row instead of wrapping again and again.
        if (x + width > contentRight() - PAD && x > contentLeft() + PAD) {
            cursor += BUTTON_H + 2;
            x = contentLeft() + PAD;
        }

        // Placed at the cursor's screen Y, so a wrap inside this call moves the button down with
        // the cursor.
        McaButton widget = McaButton.create(label, b -> action.run())
                .style(McaButton.Style.COMPACT)
                .bounds(x, view.screenY(cursor), width, BUTTON_H)
                .tooltip(tooltip).build();
        // Registered with its content Y and height, so scrolling moves it together with the rows.
        addScrolledWidget(widget, cursor, BUTTON_H);
        // Leaves a 3-pixel gap before the next button.
        return x + width + 3;
    }

    /**
     * Adds one objective: a summary row with a status icon, an optional follow button and bar,
     * and, for unfinished objectives, the instruction, blockers and labelled lists. All of these
     * are indented at 12 or deeper, below the 4 used for task lines.
     */
    private void objective(TaskGuide task, ObjectiveGuide objective) {
        gap(2);
        // Complete, suspended and failed objectives get their own icons; every other status shows
        // as pending.
        GuiTextures.Sprite icon = switch (objective.execution()) {
            case COMPLETE -> GuiTextures.ICON_OBJ_DONE;
            case UNAVAILABLE, PAUSED -> GuiTextures.ICON_OBJ_SUSPENDED;
            case LOST -> GuiTextures.ICON_OBJ_FAILED;
            default -> GuiTextures.ICON_OBJ_PENDING;
        };
        // Marks the objective that the task's own objectiveKey points at as the current one.
        boolean current = objective.key().equals(task.objectiveKey());

        MutableComponent summary = Component.m_237119_().m_7220_(objective.summary());
        if (current) {
            summary.m_7220_(Component.m_237113_("  "))
                    .m_7220_(Component.m_237115_("mcaquests.detail.current"));
        }
        // Records where this objective started, so the check at the end can tell whether anything
        // below the summary moved the cursor.
        int rowY = cursor;
        row(summary, 12, objective.complete() ? 0x206020 : 0x404040, icon, 0, 0);

        // Objectives that are complete or have no key get no follow button. The button is
        // right-aligned on the summary's line and pushes the following rows down by BUTTON_H + 1.
        if (!objective.complete() && !objective.key().isEmpty()) {
            // Follows this objective specifically rather than the task as a whole.
            Component label = Component.m_237115_("mcaquests.detail.button.follow_objective");
            int width = f_96547_.m_92852_(label) + 10;
            McaButton follow = McaButton.create(label, b -> follow(task, objective.key()))
                    .style(McaButton.Style.COMPACT)
                    .bounds(contentRight() - PAD - width, view.screenY(cursor), width, BUTTON_H)
                    .tooltip(Component.m_237115_("mcaquests.detail.tooltip.follow_objective")).build();
            addScrolledWidget(follow, cursor, BUTTON_H);
            cursor += BUTTON_H + 1;
        }

        // The bar follows counted(), not required, so an uncounted objective shows no bar even
        // when it has totals.
        if (objective.counted()) {
            bar(progressText(objective.current(), objective.required(), objective.unit().label(),
                    objective.kind().label()), 12, objective.current(), objective.required());
        }

        // A finished objective shows only its summary and bar.
        if (objective.complete()) {
            return;
        }

        text(objective.instruction(), 12, 0x555555);
        objective.blockers().forEach(line -> text(line, 12, 0x8A6A00));
        labelled("mcaquests.detail.label.supplies", objective.supplies());
        labelled("mcaquests.detail.label.people", objective.people());
        labelled("mcaquests.detail.label.counts", objective.counts());
        labelled("mcaquests.detail.label.hints", objective.hints());
        objective.after().ifPresent(after -> text(after, 12, 0x4E6570));

        if (rowY == cursor) {
            gap(1);
        }
    }

    /**
     * Adds a grey label at indent 12 with its entries beneath at 18; an empty list adds neither
     * the label nor the entries.
     */
    private void labelled(String key, List<Component> lines) {
        if (lines.isEmpty()) {
            return;
        }
        text(Component.m_237115_(key), 12, 0x707070);
        lines.forEach(line -> text(line, 18, 0x555555));
    }

    private static Component progressText(int current, int required, Component unit, Component kind) {
        return Component.m_237110_("mcaquests.detail.progress", current, required, unit, kind);
    }

    /**
     * Returns nothing when no player is present or the task has no target. Instruction targets
     * show their label as is, and other targets are described relative to the player and level,
     * prefixed with the task's role.
     */
    private Optional<Component> destination(TaskGuide task) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || task.target().isEmpty()) {
            return Optional.empty();
        }

        if (task.target().get().kind() == GuidanceKind.INSTRUCTION) {
            return Optional.of(task.target().get().label());
        }
        return Optional.of(GuidanceText.withRole(task.role(),
                GuidanceText.line(task.target().get(), minecraft.f_91074_, minecraft.f_91073_)));
    }

    /**
     * Why this execution is not, or cannot be, drawn.
     */
    private List<Component> troubleshooting(TaskGuide task) {
        // The checks are independent, so several lines can appear together; the "none" line is
        // added only when none of them fired.
        List<Component> lines = new ArrayList<>();

        GuidanceMode mode = ClientGuidanceData.mode();
        // Primary means the current primary task carries this screen's instanceKey; with no
        // primary task, the result is false.
        boolean primary = ClientGuidanceData.primaryTask()
                .map(current -> current.instanceKey().equals(instanceKey)).orElse(false);
        // Guidance being off takes precedence, so the not-primary message is given only while
        // guidance is on.
        if (mode == GuidanceMode.OFF) {
            lines.add(Component.m_237115_("mcaquests.detail.trouble.off"));
        } else if (!primary) {
            lines.add(Component.m_237115_(mode == GuidanceMode.FOCUS
                    ? "mcaquests.detail.trouble.other_focus" : "mcaquests.detail.trouble.other_auto"));
        }

        // Paused or unavailable takes precedence over not drawable. A non-drawable task is then
        // split by whether it has no location at all or has a location without a place.
        if (task.execution() == ExecutionStatus.PAUSED || task.execution() == ExecutionStatus.UNAVAILABLE) {
            lines.add(Component.m_237115_("mcaquests.detail.trouble.paused"));
        } else if (!task.drawable()) {
            lines.add(Component.m_237110_(task.location() == LocationState.NONE
                    ? "mcaquests.detail.trouble.nonspatial" : "mcaquests.detail.trouble.no_place",
                    task.location().label()));
        }

        if (!McaQuestsConfig.CLIENT.showQuestMarker.get()) {
            lines.add(Component.m_237115_("mcaquests.detail.trouble.marker_hidden"));
        }

        // The tracker counts as hidden when either the config option or the in-game HUD toggle is
        // off.
        if (!McaQuestsConfig.CLIENT.showQuestTrackerHud.get() || !ClientQuestData.isHudVisible()) {
            lines.add(Component.m_237115_("mcaquests.detail.trouble.tracker_hidden"));
        }

        // The map-off hint is shown only when at least one map backend is registered.
        if (ClientMapWaypointRegistry.isEmpty()) {
            lines.add(Component.m_237115_("mcaquests.detail.trouble.no_map"));
        } else if (!McaQuestsConfig.CLIENT.mapWaypoints.get()) {
            lines.add(Component.m_237115_("mcaquests.detail.trouble.map_off"));
        }

        if (lines.isEmpty()) {
            lines.add(Component.m_237115_("mcaquests.detail.trouble.none"));
        }

        return lines;
    }

    /**
     * Finished is green, stalled states amber and lost red; any other status falls back to grey.
     */
    private static int statusColour(ExecutionStatus status) {
        return switch (status) {
            case COMPLETE -> 0x206020;
            case BLOCKED, WAITING, PAUSED, UNAVAILABLE -> 0x8A6A00;
            case LOST -> 0xA02020;
            default -> 0x707070;
        };
    }

    /**
     * Project tasks are tracked by instance key, and quests by villager and quest id; an empty
     * objectiveKey follows the task rather than one objective.
     */
    private void follow(TaskGuide task, String objectiveKey) {
        QuestNetwork.CHANNEL.sendToServer(task.kind() == TaskGuide.Kind.PROJECT
                ? QuestTrackC2SPacket.project(task.instanceKey(), objectiveKey)
                : QuestTrackC2SPacket.objective(task.villagerUuid(), task.id(), objectiveKey));
    }

    /**
     * Requests the execution's area and goes back to the world.
     */
    private void showArea(TaskGuide task) {
        // For quests, the expected area key is registered before the request goes out; projects
        // ask for their scope by instance key.
        if (task.kind() == TaskGuide.Kind.PROJECT) {
            QuestNetwork.CHANNEL.sendToServer(new ProjectScopeRequestC2SPacket(task.instanceKey()));
        } else {
            BuildAreaClient.expect(BuildAreaClient.questKey(task.villagerUuid(), task.id()));
            QuestNetwork.CHANNEL.sendToServer(
                    new QuestAreaRequestC2SPacket(task.villagerUuid(), task.id()));
        }

        // Leaves to the world and then stops the detail stream, as the lens toggle does.
        f_96541_.m_91152_(null);
        QuestNetwork.CHANNEL.sendToServer(new GuideDetailRequestC2SPacket(""));
    }

    private void heading(String key) {
        row(Component.m_237115_(key), 0, 0x2C5C8A, null, 0, 0);
    }

    /**
     * Lines that render as empty text are dropped, so optional parts that resolve blank add
     * neither a row nor height.
     */
    private void text(Component line, int indent, int colour) {
        if (line.getString().isEmpty()) {
            return;
        }
        row(line, indent, colour, null, 0, 0);
    }

    /**
     * The max is clamped to 1, so a 0/0 total still draws as a bar row instead of being mistaken
     * for plain text.
     */
    private void bar(Component line, int indent, int current, int max) {
        row(line, indent, 0x555555, null, current, Math.max(1, max));
    }

    private void row(Component line, int indent, int colour,
            @Nullable GuiTextures.Sprite icon, int barCurrent, int barMax) {
        // Row height is the wrapped text height plus bar height + 2 when the row carries a bar;
        // this must match what the render loop draws.
        int height = CardText.height(f_96547_, line, wrapWidth() - indent)
                + (barMax > 0 ? Panel.barHeight() + 2 : 0);
        rows.add(new Row(line, indent, colour, cursor, height, icon, barCurrent, barMax));
        cursor += height;
    }

    private void gap(int pixels) {
        cursor += pixels;
    }

    // -----------------------------------------------------------------
    // Live updates
    // -----------------------------------------------------------------

    @Override
    public void m_86600_() {
        // Each call counts one tick; the renewal and the ticks check during setup both depend on
        // this counter.
        ticks++;

        // Renews the detail request every RENEW_TICKS ticks.
        if (ticks % RENEW_TICKS == 0) {
            QuestNetwork.CHANNEL.sendToServer(new GuideDetailRequestC2SPacket(instanceKey));
        }

        // Rebuild only when something shown actually changed, so the scroll
        // position is not reset every tick.
        GuideDetail detail = ClientGuidanceData.detail(instanceKey).orElse(null);
        // Uses the same detail-first lookup as the build, so the comparison matches what build
        // would show.
        TaskGuide current = task().orElse(null);
        // Only the fields compared below and the follow state count. A change confined to other
        // fields, such as the title or reason, does not trigger a rebuild on its own.
        if (!sameText(detail, shownDetail) || !sameSummary(current, shownTask) || focused() != shownFocused) {
            // A rebuild clears the rows, resets the layout and re-adds the widgets from current
            // data.
            m_232761_();
        }
    }

    /** Focused means this execution is the primary one and the mode is FOCUS. */
    private boolean focused() {
        // Both conditions must hold; a primary task while the mode is AUTO does not count as
        // focused.
        return ClientGuidanceData.primaryTask()
                .map(current -> current.instanceKey().equals(instanceKey)).orElse(false)
                && ClientGuidanceData.mode() == GuidanceMode.FOCUS;
    }

    /**
     * Whether the summary fields of two tasks are unchanged.
     */
    private static boolean sameSummary(@Nullable TaskGuide a, @Nullable TaskGuide b) {
        // Two missing values are equal; one missing and one present always differ.
        if (a == null || b == null) {
            return a == b;
        }
        // Text is compared by its rendered string, so rebuilt components with the same wording do
        // not trigger a rebuild.
        return a.action().getString().equals(b.action().getString())
                && a.execution() == b.execution()
                && a.current() == b.current()
                && a.required() == b.required()
                && a.location() == b.location()
                && a.drawable() == b.drawable()
                && a.detail().map(Component::getString).equals(b.detail().map(Component::getString));
    }

    /**
     * Whether two detail payloads match in the fields compared here.
     *
     * <p>Compared by rendered text rather than by object identity, because
     * a rebuild resets the scroll position the player is looking at.</p>
     */
    private static boolean sameText(@Nullable GuideDetail a, @Nullable GuideDetail b) {
        if (a == null || b == null) {
            return a == b;
        }
        // The size check comes first, so the indexed loop below never runs past either list.
        if (a.objectives().size() != b.objectives().size()
                || a.recent().size() != b.recent().size()
                || a.notes().size() != b.notes().size()) {
            return false;
        }
        // Objectives are compared pairwise by position, on status, totals, instruction, blockers,
        // supplies and people. A change only to counts, hints, summary or after text is not
        // detected here.
        for (int i = 0; i < a.objectives().size(); i++) {
            ObjectiveGuide x = a.objectives().get(i);
            ObjectiveGuide y = b.objectives().get(i);
            if (x.execution() != y.execution() || x.current() != y.current()
                    || x.required() != y.required()
                    || !x.instruction().getString().equals(y.instruction().getString())
                    || !strings(x.blockers()).equals(strings(y.blockers()))
                    || !strings(x.supplies()).equals(strings(y.supplies()))
                    || !strings(x.people()).equals(strings(y.people()))) {
                return false;
            }
        }
        return strings(a.recent()).equals(strings(b.recent()))
                && strings(a.notes()).equals(strings(b.notes()));
    }

    /**
     * Flattens components to their display strings so lists can be compared with equals.
     */
    private static List<String> strings(List<Component> components) {
        return components.stream().map(Component::getString).toList();
    }

    // -----------------------------------------------------------------
    // Rendering
    // -----------------------------------------------------------------

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Background and panel are drawn before the empty check, so the gone message sits on the
        // normal frame.
        m_280273_(graphics);
        renderPanel(graphics);

        // With no task there are no rows, but super still draws the back button.
        if (shownTask == null) {
            renderEmptyState(graphics, Component.m_237115_("mcaquests.detail.gone"));
            super.m_88315_(graphics, mouseX, mouseY, partialTick);
            return;
        }

        // Widget visibility and the clip are set before drawing, so rows and buttons outside the
        // well stay hidden.
        applyScrolledVisibility();
        beginContentClip(graphics);
        int left = contentLeft() + PAD;
        for (Row row : rows) {
            int y = view.screenY(row.contentY());
            // Skips rows that lie entirely above or below the visible well.
            if (y + row.height() < wellTop() || y > wellBottom()) {
                continue;
            }

            if (row.icon() != null) {
                // Status icons are drawn at half size.
                Panel.iconScaled(graphics, row.icon(), left + 1, y - 1, 0.5f);
            }
            // The draw call returns the Y just below the wrapped text, and the bar is placed
            // there. Its width is held to at least 20 pixels on narrow panels.
            int below = CardText.draw(graphics, f_96547_, row.text(), left + row.indent(), y,
                    wrapWidth() - row.indent(), row.colour());
            if (row.barMax() > 0) {
                Panel.bar(graphics, left + row.indent(), below,
                        Math.max(20, wrapWidth() - row.indent() - 8),
                        row.barCurrent(), row.barMax(), GuiTextures.BAR_GREEN);
            }
        }
        endContentClip(graphics);

        renderScrollbar(graphics, mouseX, mouseY);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Joins every row's text with ". " into one hint, so a screen reader reads the whole page in
     * layout order; when no rows exist, only the superclass narration is given.
     */
    @Override
    protected void m_142227_(NarrationElementOutput output) {
        super.m_142227_(output);
        if (rows.isEmpty()) {
            return;
        }

        MutableComponent all = Component.m_237119_();
        for (Row row : rows) {
            all.m_7220_(row.text()).m_7220_(Component.m_237113_(". "));
        }
        output.m_169146_(NarratedElementType.HINT, all);
    }
}
