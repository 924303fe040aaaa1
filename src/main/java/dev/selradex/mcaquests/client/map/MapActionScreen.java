/*
 * A screen that lists each registered map backend with a Pin button and, when the backend supports
 * it, a Navigate button for one waypoint. The waypoint is built once from the guidance given to
 * open(). Availability is read from the backend at layout to enable or disable each button. A
 * press runs the backend action and shows its result as a status line under the list.
 */
package dev.selradex.mcaquests.client.map;

import dev.selradex.mcaquests.client.CardText;
import dev.selradex.mcaquests.client.McaQuestsScreen;
import dev.selradex.mcaquests.client.gui.McaButton;
import dev.selradex.mcaquests.compat.MapActionAvailability;
import dev.selradex.mcaquests.compat.MapMutationResult;
import dev.selradex.mcaquests.compat.MapWaypointBackend;
import dev.selradex.mcaquests.compat.WaypointSpec;
import dev.selradex.mcaquests.quest.guidance.ActiveGuidance;

import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Map actions for one guided target: per registered map backend, pin it and, where supported, navigate to it. */
public class MapActionScreen extends McaQuestsScreen {
    private final Screen parent;
    /**
     * The waypoint is fixed at construction, so a later change of guidance does not reach this
     * screen.
     */
    private final WaypointSpec waypoint;
    /**
     * The status stays empty until the first action runs.
     */
    private Component status = Component.m_237119_();

    /**
     * Private: open() is the only way to create and show the screen.
     */
    private MapActionScreen(Screen parent, ActiveGuidance guidance) {
        super(Component.m_264642_("mcaquests.atlas.actions", "Map actions"));
        this.parent = parent;
        this.waypoint = new WaypointSpec(guidance.instanceKey(), guidance.target().label(),
                guidance.target().dimension(), guidance.target().pos());
    }

    public static void open(Screen parent, ActiveGuidance guidance) {
        Minecraft.m_91087_().m_91152_(new MapActionScreen(parent, guidance));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int y = contentTop() + 14;
        for (MapWaypointBackend backend : ClientMapWaypointRegistry.backends()) {
            // Each backend gets a 20 px row. Pin sits 150 px left of the content's right edge and
            // Navigate 74 px left, so the two 70 px buttons have a 6 px gap. Pin availability gets
            // the current level's dimension, or null when there is no level.
            action(backend, "pin", "Pin", contentRight() - 150, y,
                    backend.pinAvailability(waypoint, f_96541_.f_91073_ == null ? null : f_96541_.f_91073_.m_46472_()),
                    () -> backend.pin(waypoint));
            if (backend.supportsNavigation()) {
                action(backend, "navigate", "Navigate", contentRight() - 74, y,
                        backend.navigationAvailability(waypoint), () -> backend.navigate(waypoint));
            }
            y += 20;
        }
        m_142416_(McaButton.create(Component.m_264642_("mcaquests.button.back", "Back"), b -> m_7379_())
                .bounds(centerX() - 50, footerButtonY(), 100, 20).build());
    }

    private void action(MapWaypointBackend backend, String key, String fallback, int x, int y,
                        MapActionAvailability availability, Supplier<MapMutationResult> run) {
        McaButton button = McaButton.create(Component.m_264642_("mcaquests.atlas." + key, fallback), b -> {
            // The status line is the backend id, the lower-cased fallback label and the
            // lower-cased name of the returned result.
            status = Component.m_237113_(backend.id() + ": " + fallback.toLowerCase(Locale.ROOT) + " "
                    + run.get().name().toLowerCase(Locale.ROOT));
        }).bounds(x, y, 70, 16).build();
        // Availability is read once at layout, so a button's active state changes only when the
        // screen is laid out again.
        button.active = availability.isReady();
        m_142416_(button);
    }

    @Override
    public void m_7379_() {
        f_96541_.m_91152_(parent);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        renderPanel(graphics);
        CardText.draw(graphics, f_96547_, waypoint.label(), contentLeft(), contentTop(), contentWidth(), 0x404040);
        // Labels start 4 px below the first button row (contentTop + 14) and step 20 px, so each
        // id lines up with its buttons.
        int y = contentTop() + 18;
        for (MapWaypointBackend backend : ClientMapWaypointRegistry.backends()) {
            CardText.draw(graphics, f_96547_, Component.m_237113_(backend.id()), contentLeft(), y, 150, 0x555555);
            y += 20;
        }
        // The status line sits 4 px below the last backend row.
        CardText.draw(graphics, f_96547_, status, contentLeft(), y + 4, contentWidth(), 0x2C5C8A);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
}
