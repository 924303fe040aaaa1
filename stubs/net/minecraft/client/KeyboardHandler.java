// Stand-in for Minecraft 1.20.1 net.minecraft.client.KeyboardHandler: keyboard input and the clipboard (held in memory, headless).
package net.minecraft.client;

public class KeyboardHandler {
    private String clipboard = "";

    /** setClipboard */
    public void m_90911_(String text) {
        clipboard = text;
    }
}
