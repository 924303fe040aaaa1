// Stand-in for Minecraft 1.20.1 net.minecraft.client.GameNarrator: the screen reader; keeps what it was told to say.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GameNarrator {
    private final List<String> said = new ArrayList<>();

    /** sayNow: speaks the text at once, interrupting what was being said. */
    public void m_168785_(Component text) {
        said.add(text.getString());
    }
}
