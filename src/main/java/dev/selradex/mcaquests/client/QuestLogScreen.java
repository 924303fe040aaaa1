/*
 * A scrolling journal screen that is laid out in m_7856_ as a list of text rows and scrolled
 * buttons. A running content cursor gives each row and button its y, and all layout happens in
 * content space before view maps it to screen space. The layout stamps the ClientRevision number,
 * and each tick compares it and rebuilds on change. An optional focus key scrolls the view to that
 * quest on the first build only. Render draws the stored rows inside the content clip, and the
 * buttons are drawn by the base class.
 */
package dev.selradex.mcaquests.client;

import dev.selradex.mcaquests.client.gui.McaButton;
import dev.selradex.mcaquests.network.CardObjective;
import dev.selradex.mcaquests.network.JournalArchiveEntry;
import dev.selradex.mcaquests.network.ProjectObjectiveLine;
import dev.selradex.mcaquests.project.ProjectLogEntry;
import dev.selradex.mcaquests.quest.QuestLogEntry;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The journal: active quests with their objectives, the projects the player takes part in, and the archive,
 * as text lines. Each quest has Details (QuestDetailScreen) and Ask (QuestAskScreen) buttons, each project
 * Details. Rebuilt when the client data changes.
 */
public class QuestLogScreen extends McaQuestsScreen {
    /**
     * Height of every in-list button; the cursor skips this plus a 4 px gap after each button row.
     */
    private static final int BUTTON_H = 14;

    @Nullable
    private final Screen parent;
    /** The quest to scroll to when the journal opens, or null. */
    @Nullable
    private final String focus;
    /**
     * The rows are rebuilt on each layout; each keeps its content-space y, so scrolling only
     * changes where it is drawn.
     */
    private final List<Row> rows = new ArrayList<>();
    /**
     * This is the running content-space y during layout; line, heading and the button gaps all
     * advance it.
     */
    private int cursor;
    /**
     * This is the ClientRevision number seen at the last layout, compared every tick.
     */
    private long revision;
    /**
     * This flag survives rebuilds, so the jump to the focused quest happens only once and later
     * data updates keep the player's scroll position.
     */
    private boolean scrolledToFocus;

    private record Row(Component text, int indent, int colour, int contentY) {
    }

    public QuestLogScreen(@Nullable Screen parent, @Nullable String instanceKey) {
        super(tr("title", "Quest journal"));
        this.parent = parent;
        this.focus = instanceKey;
    }

    private static Component tr(String key, String fallback, Object... args) {
        return Component.m_264642_("mcaquests.journal." + key, fallback, args);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        revision = ClientRevision.number();
        // Layout starts from empty on every call, because rows are appended, not replaced.
        rows.clear();
        cursor = 0;
        int focusY = -1;

        heading(tr("active", "Active quests"));
        if (ClientQuestData.active().isEmpty()) {
            line(tr("active.none", "No active quests."), 0, 0x707070);
        }
        for (QuestLogEntry quest : ClientQuestData.active()) {
            if (quest.instanceKey().equals(focus)) {
                // The focus y is the top of the quest's title row, so scrolling there shows the
                // whole quest block.
                focusY = cursor;
            }
            // A ready quest shows as ready even when it is also suspended; paused is shown only
            // when the quest is not ready.
            line(quest.ready() ? tr("quest.ready", "%s (ready to hand in)", quest.title())
                    : quest.suspended() ? tr("quest.paused", "%s (paused)", quest.title()) : quest.title(),
                    0, 0x404040);
            line(tr("quest.giver", "From %s", quest.giverName()), 8, 0x707070);
            for (CardObjective objective : quest.objectives()) {
                line(tr("objective", "- %s (%s/%s)", objective.text(), objective.current(), objective.required()),
                        8, objective.satisfied() ? 0x206020 : 0x555555);
            }
            quest.suspensionReason().ifPresent(reason -> line(reason, 8, 0x8A6A00));
            // The Ask button is placed right after Details at the x that button() returns.
            int x = button(contentLeft() + 8, tr("button.details", "Details"),
                    () -> f_96541_.m_91152_(new QuestDetailScreen(this, quest.instanceKey())));
            button(x, tr("button.ask", "Ask"), () -> f_96541_.m_91152_(
                    new QuestAskScreen(this, quest.villagerUuid(), quest.instanceKey(), quest.title())));
            // button() does not move the cursor, so the row's height is added here once for both
            // buttons.
            cursor += BUTTON_H + 4;
        }

        heading(tr("projects", "Projects"));
        if (ClientProjectData.projects().isEmpty()) {
            line(tr("projects.none", "No projects."), 0, 0x707070);
        }
        for (ProjectLogEntry project : ClientProjectData.projects()) {
            line(tr("project", "%s - %s, %s", project.title(), project.phaseLabel(), project.scopeLabel()), 0, 0x404040);
            for (ProjectObjectiveLine objective : project.objectives()) {
                line(tr("project.objective", "- %s (%s/%s, yours %s)", objective.label(), objective.sharedCurrent(),
                        objective.required(), objective.yourContribution()), 8, 0x555555);
            }
            project.pausedReason().ifPresent(reason -> line(reason, 8, 0x8A6A00));
            button(contentLeft() + 8, tr("button.details", "Details"),
                    () -> f_96541_.m_91152_(new QuestDetailScreen(this, project.instanceKey())));
            cursor += BUTTON_H + 4;
        }

        heading(tr("archive", "Archive"));
        if (ClientJournalData.archive().isEmpty()) {
            line(tr("archive.none", "No finished quests yet."), 0, 0x707070);
        }
        for (JournalArchiveEntry entry : ClientJournalData.archive()) {
            line(tr("archive.entry", "%s (done %s times)", entry.questTitle(), entry.count()), 0, 0x555555);
        }

        // The 4 px extra leaves a margin under the last row.
        view.setContentHeight(cursor + 4);
        // A focus key that matches no active quest leaves focusY at -1, and no scroll happens.
        if (focusY >= 0 && !scrolledToFocus) {
            view.scrollTo(focusY);
            scrolledToFocus = true;
        }
        applyScrolledVisibility();
        m_142416_(McaButton.create(Component.m_264642_("mcaquests.button.close", "Close"), b -> m_7379_())
                .bounds(centerX() - 50, footerButtonY(), 100, 20).build());
    }

    private void heading(Component text) {
        // Every heading after the first gets a 4 px gap above it; the first one starts at y 0.
        cursor += rows.isEmpty() ? 0 : 4;
        line(text, 0, 0x2C5C8A);
    }

    private void line(Component text, int indent, int colour) {
        rows.add(new Row(text, indent, colour, cursor));
        // Rows advance by their wrapped height at the indented width, so long text takes more than
        // one line.
        cursor += CardText.height(f_96547_, text, contentWidth() - indent);
    }

    /** A scrolled button at the cursor row; returns the x after it. */
    private int button(int x, Component label, Runnable action) {
        // A button is its label width plus 12 px padding; with a 30 px label it is 42 wide and the
        // next button starts 46 px to the right.
        int width = f_96547_.m_92852_(label) + 12;
        addScrolledWidget(McaButton.create(label, b -> action.run())
                .bounds(x, view.screenY(cursor), width, BUTTON_H).build(), cursor, BUTTON_H);
        return x + width + 4;
    }

    @Override
    public void m_86600_() {
        // The revision is checked each tick; a change made while the screen is open triggers
        // m_232761_, and the next layout stores the new number.
        if (ClientRevision.number() != revision) {
            m_232761_();
        }
    }

    @Override
    public void m_7379_() {
        // The parent may be null; it is passed on as it is.
        f_96541_.m_91152_(parent);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        renderPanel(graphics);
        // Visibility is applied again each frame because scrolling may have moved buttons in or
        // out of the content area since layout.
        applyScrolledVisibility();
        beginContentClip(graphics);
        for (Row row : rows) {
            CardText.draw(graphics, f_96547_, row.text(), contentLeft() + row.indent(), view.screenY(row.contentY()),
                    contentWidth() - row.indent(), row.colour());
        }
        endContentClip(graphics);
        renderScrollbar(graphics, mouseX, mouseY);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
}
