package dev.selradex.mcaquests.client;

import dev.selradex.mcaquests.McaQuestsConfig;
import dev.selradex.mcaquests.network.InspectTargetC2SPacket;
import dev.selradex.mcaquests.network.QuestNetwork;
import dev.selradex.mcaquests.quest.guidance.ActionLens;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client view of the inspect lens. While it is active the client asks the
 * server about the block or entity under the crosshair at a throttle and
 * renders the server's verdict.
 *
 * <h2>Trigger</h2>
 * Depending on {@link McaQuestsConfig.Client#actionLensMode}, the inspect key
 * either toggles the lens (one press on, the next press off) or shows it while
 * the key is held.
 */
@Mod.EventBusSubscriber(modid = "mcaquests", value = Dist.CLIENT)
public final class ActionLensClient {
    /**
     * Re-ask cadence while the subject is unchanged. Enough that a mining hold
     * notices the block breaking, rare enough that it is not a packet flood.
     */
    private static final int REFRESH_TICKS = 40;
    /** Maximum line width before wrapping. */
    private static final int MAX_WIDTH = 190;

    private static boolean toggled;
    private static boolean wasDown;
    /**
     * Either an entity id or a list of packed position, face and held item; compared with
     * Objects.equals, so an equal value means the same subject.
     */
    private static Object lastSubject;
    /**
     * Counts questions sent and resets. Answers are matched against it, so only the answer to the
     * latest question is shown, and none after a reset.
     */
    private static int sequence;
    private static int ticksSinceAsk;
    /**
     * Volatile because answers can arrive on a different thread from the one that renders them.
     */
    private static volatile ActionLens.Result result;
    private static volatile int resultSequence = -1;

    private ActionLensClient() {}

    /**
     * Whether the lens should be drawn and probing this frame.
     *
     * <p>Toggle mode reads the toggle alone. Hold mode also counts the key
     * being held.</p>
     */
    public static boolean active() {
        if (McaQuestsConfig.CLIENT.actionLensMode.get() == McaQuestsConfig.Client.LensMode.TOGGLE) {
            return toggled;
        }
        return toggled || QuestClientSetup.INSPECT.m_90857_();
    }

    /** Sets the toggle; turning it off clears the lens state. */
    public static void setToggled(boolean on) {
        toggled = on;
        if (!on) {
            resetState();
        }
    }

    /** Current toggle state. */
    public static boolean toggled() {
        return toggled;
    }

    /** Routes a stamped server answer onto the render state. */
    static void accept(int answeredSequence, ActionLens.Result answer) {
        // A stale answer is ignored rather than allowed to flash a verdict about
        // an object the player has since looked away from.
        if (answeredSequence == sequence) {
            result = answer;
            resultSequence = answeredSequence;
        }
    }

    private static void resetState() {
        // Moving the sequence on turns away any answer still on its way, so a verdict about
        // what was looked at before cannot land after the reset.
        sequence++;
        lastSubject = null;
        result = null;
        resultSequence = -1;
        ticksSinceAsk = 0;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // The tick event fires in both phases; handling only END keeps this to once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // No player or level means there is nothing to probe, for example outside a world.
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            return;
        }
        boolean down = QuestClientSetup.INSPECT.m_90857_();
        // Latched on the key state so a toggle changes once per press and not
        // once per tick the key is held.
        if (McaQuestsConfig.CLIENT.actionLensMode.get() == McaQuestsConfig.Client.LensMode.TOGGLE
                && down && !wasDown && mc.f_91080_ == null) {
            // A press while a screen is open does not flip the toggle. wasDown is still updated, so
            // closing the screen with the key held does not flip it later either.
            setToggled(!toggled);
        }
        wasDown = down;
        // Any reason to stop probing drops the verdict. The reset runs only when there is
        // something to clear.
        if (!active() || mc.f_91080_ != null || !mc.f_91074_.m_6084_() || mc.f_91074_.m_5833_()) {
            if (lastSubject != null || result != null) {
                resetState();
            }
            return;
        }

        HitResult hit = mc.f_91077_;
        Object subject = null;
        InspectTargetC2SPacket question = null;
        if (hit instanceof EntityHitResult entity) {
            // The entity id is the subject, so the same entity keeps the same subject as it moves.
            subject = entity.m_82443_().m_19879_();
            question = InspectTargetC2SPacket.entity(sequence + 1, entity.m_82443_().m_19879_());
        } else if (hit instanceof BlockHitResult block && hit.m_6662_() == HitResult.Type.BLOCK) {
            // Face and held item are part of the subject so that turning to
            // another face or swapping the tool re-asks without waiting out the
            // refresh. Item identity, not the stack: losing durability on every
            // swing must not be a re-ask every swing.
            BlockPos pos = block.m_82425_();
            Direction face = block.m_82434_();
            subject = List.of(pos.m_121878_(), face, mc.f_91074_.m_21205_().m_41720_());
            question = InspectTargetC2SPacket.block(sequence + 1, pos, face);
        }

        // Counted before the checks below, so ticks spent on an unchanged subject add up towards
        // the refresh.
        ticksSinceAsk++;
        boolean changed = !Objects.equals(subject, lastSubject);
        if (subject == null) {
            // Reset once, on the change to nothing, which also removes the shown verdict.
            if (changed) {
                resetState();
            }
            return;
        }
        // At 20 ticks a second, an unchanged subject is asked about again every 40 ticks, which is
        // two seconds.
        if (changed || ticksSinceAsk >= REFRESH_TICKS) {
            if (changed) {
                // A new subject drops the old verdict. A refresh keeps it visible until the new
                // answer arrives.
                result = null;
            }
            lastSubject = subject;
            ticksSinceAsk = 0;
            // The question was stamped sequence + 1, so after this increment its stamp equals
            // sequence, which is what accept checks.
            sequence++;
            QuestNetwork.CHANNEL.sendToServer(question);
        }
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // The toggle is cleared as well, so the lens does not carry over into the next session.
        toggled = false;
        resetState();
    }

    static String glyph(ActionLens.Verdict verdict) {
        return switch (verdict) {
            case COUNTS -> "\u2714";
            case EXPECTED -> "\u25c6";
            case ALREADY -> "\u25cb";
            case NOT_YET -> "\u25b6";
            case NO -> "\u2716";
            case SUBJECT -> "\u25c7";
            // UNRELATED and any other verdict fall through to a dash.
            default -> "\u2013";
        };
    }

    /** Verdict colour. Anything else is neutral white. */
    static int colour(ActionLens.Verdict verdict) {
        return switch (verdict) {
            // SUBJECT and UNRELATED fall to the default white.
            case COUNTS, EXPECTED -> 0x7BD97B;
            case ALREADY, NOT_YET -> 0xFFD24D;
            case NO -> 0xFF5C5C;
            default -> 0xFFFFFF;
        };
    }

    /**
     * The lens plate. Drawn with a flat fill so the text stays readable
     * regardless of what is being inspected.
     */
    public static final class Overlay implements IGuiOverlay {
        @Override
        public void render(ForgeGui gui, GuiGraphics graphics, float partialTick,
                           int screenWidth, int screenHeight) {
            Minecraft mc = Minecraft.m_91087_();
            if (!active() || mc.f_91066_.f_92062_ || mc.f_91080_ != null) {
                return;
            }
            // Read once, so the verdict and the lines come from the same answer even if a new one
            // lands mid-frame.
            ActionLens.Result current = result;
            Font font = mc.f_91062_;
            // Placed 10 px right of and below the screen centre, clear of the crosshair.
            int x = screenWidth / 2 + 10;
            int y = screenHeight / 2 + 10;

            if (current == null) {
                // Nothing judged yet. With nothing targeted, show that the lens
                // is on; a silent screen is indistinguishable from a broken mod.
                if (lastSubject == null) {
                    drawPlate(graphics, font, x, y, List.of(
                            Component.m_237115_("mcaquests.lens.idle")), 0xBFBFBF);
                }
                return;
            }
            if (current.verdict() == ActionLens.Verdict.UNRELATED
                    && !McaQuestsConfig.CLIENT.actionLensShowUnrelated.get()) {
                return;
            }

            // Headline and body are drawn as separate entries so that the
            // headline keeps its verdict colour after wrapping.
            List<Component> lines = new ArrayList<>(1 + current.lines().size());
            lines.add(Component.m_237113_(glyph(current.verdict()) + " ").m_7220_(current.headline()));
            lines.addAll(current.lines());
            drawPlate(graphics, font, x, y, lines, colour(current.verdict()));
        }

        private static void drawPlate(GuiGraphics graphics, Font font, int x, int y,
                                      List<Component> lines, int headColour) {
            List<FormattedCharSequence> wrapped = new ArrayList<>();
            List<Integer> colours = new ArrayList<>();
            for (int i = 0; i < lines.size(); i++) {
                // A headline that wraps keeps the verdict colour on all of its lines, because the
                // colour is chosen by entry index.
                for (var line : font.m_92923_(lines.get(i), MAX_WIDTH)) {
                    wrapped.add(line);
                    colours.add(i == 0 ? headColour : 0xBFBFBF);
                }
            }
            int width = 0;
            for (var line : wrapped) {
                width = Math.max(width, font.m_92724_(line));
            }
            int pad = 3;
            // Rows are 10 px apart. For example, two rows at y = 110 give a fill from 107 to 132.
            // The fill is ARGB with alpha 0xA0, so it is a partly see-through dark plate.
            graphics.m_280509_(x - pad, y - pad, x + width + pad, y + wrapped.size() * 10 + pad - 1, 0xA0101010);
            for (int i = 0; i < wrapped.size(); i++) {
                graphics.m_280648_(font, wrapped.get(i), x, y + i * 10, colours.get(i));
            }
        }
    }
}
