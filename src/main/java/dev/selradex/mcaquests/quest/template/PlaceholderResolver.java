package dev.selradex.mcaquests.quest.template;

import dev.selradex.mcaquests.compat.McaCompat;

import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

/**
 * Fills the {@code {name}} placeholders of authored quest text: {@code {player}}, {@code {villager}}
 * and the values a template chose for one quest instance.
 */
@FunctionalInterface
public interface PlaceholderResolver {

    /** Knows no placeholder: every {@code {name}} stays as written. */
    PlaceholderResolver NONE = name -> Optional.empty();

    /** The text for {@code {name}}, or empty when this resolver does not know the name. */
    Optional<Component> lookup(String name);

    /**
     * The text with every known placeholder replaced. An unknown placeholder, or a brace that
     * opens nothing, is kept as written.
     */
    default Component apply(String text) {
        if (text.indexOf('{') < 0) {
            return Component.m_237113_(text);
        }
        MutableComponent out = Component.m_237119_();
        StringBuilder plain = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            int close = c == '{' ? text.indexOf('}', i + 1) : -1;
            Optional<Component> value = close > i ? lookup(text.substring(i + 1, close)) : Optional.empty();
            if (value.isEmpty()) {
                plain.append(c);
                i++;
                continue;
            }
            if (plain.length() > 0) {
                out.m_7220_(Component.m_237113_(plain.toString()));
                plain.setLength(0);
            }
            out.m_7220_(value.get());
            i = close + 1;
        }
        if (plain.length() > 0) {
            out.m_7220_(Component.m_237113_(plain.toString()));
        }
        return out;
    }

    /** Resolves from a fixed table of names; each value is only computed when asked for. */
    static PlaceholderResolver of(Map<String, Supplier<Component>> values) {
        return name -> Optional.ofNullable(values.get(name)).map(Supplier::get);
    }

    /** Knows only {@code {player}}: the player's name as MCA shows it. */
    static PlaceholderResolver forPlayer(ServerPlayer player) {
        return of(Map.of("player", () -> Component.m_237113_(McaCompat.getPlayerName(player))));
    }
}
