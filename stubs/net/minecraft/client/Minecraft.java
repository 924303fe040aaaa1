// Stand-in for Minecraft 1.20.1 net.minecraft.client.Minecraft: the client singleton with its player, level, open screen and services.
package net.minecraft.client;

import java.io.IOException;
import java.nio.file.Path;

import javax.annotation.Nullable;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    /** player; set by the launcher while the client is in a world. */
    @Nullable
    public LocalPlayer f_91074_;
    /** level */
    @Nullable
    public ClientLevel f_91073_;
    /** screen: the open screen, null in game. */
    @Nullable
    public Screen f_91080_;
    /** hitResult: what the crosshair points at. */
    @Nullable
    public HitResult f_91077_;
    /** font */
    public final Font f_91062_ = new Font();
    /** options */
    public final Options f_91066_ = new Options();
    /** keyboardHandler */
    public final KeyboardHandler f_91068_ = new KeyboardHandler();
    private final SoundManager soundManager = new SoundManager();
    private final GameNarrator narrator = new GameNarrator();
    private final Window window = new Window();

    private Minecraft() {
    }

    /** getInstance */
    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    /** setScreen: the old screen is told it was removed, the new one is laid out at the window's GUI size. */
    public void m_91152_(@Nullable Screen screen) {
        if (f_91080_ != null) {
            f_91080_.removed();
        }
        f_91080_ = screen;
        if (screen != null) {
            screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** getSoundManager */
    public SoundManager m_91106_() {
        return soundManager;
    }

    /** getNarrator */
    public GameNarrator m_240477_() {
        return narrator;
    }

    public Window getWindow() {
        return window;
    }

    /** The client's own tick work: the open screen ticks. The launcher posts Forge's ClientTickEvent around it. */
    public void tick() {
        if (f_91080_ != null) {
            f_91080_.m_86600_();
        }
    }

    /** Stand-in: renders the open screen (mouse nowhere) at twice the GUI size and writes it as a PNG. */
    public void saveScreenshot(Path file) throws IOException {
        GuiGraphics graphics = new GuiGraphics(window.getGuiScaledWidth(), window.getGuiScaledHeight(), 2);
        if (f_91080_ != null) {
            f_91080_.m_88315_(graphics, -1, -1, 0.0F);
        }
        graphics.save(file);
    }
}
