// Stand-in for Forge 1.20.1 net.minecraftforge.client.gui.overlay.ForgeGui: the in-game HUD that draws the registered overlays.
package net.minecraftforge.client.gui.overlay;

public class ForgeGui {
    public ForgeGui() {
    }
}
