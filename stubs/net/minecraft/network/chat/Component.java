// Stand-in for Minecraft 1.20.1 net.minecraft.network.chat.Component: styled text made of contents and siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component extends FormattedText {
    Style getStyle();

    /** getContents */
    ComponentContents m_214077_();

    List<Component> getSiblings();

    default MutableComponent copy() {
        return new MutableComponent(m_214077_(), new ArrayList<>(getSiblings()), getStyle());
    }

    @Override
    default <T> Optional<T> visit(ContentConsumer<T> consumer) {
        Optional<T> result = m_214077_().visit(consumer);
        if (result.isPresent()) {
            return result;
        }
        for (Component sibling : getSiblings()) {
            result = sibling.visit(consumer);
            if (result.isPresent()) {
                return result;
            }
        }
        return Optional.empty();
    }

    @Override
    default <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parent) {
        Style style = getStyle().applyTo(parent);
        Optional<T> result = m_214077_().visit(consumer, style);
        if (result.isPresent()) {
            return result;
        }
        for (Component sibling : getSiblings()) {
            result = sibling.visit(consumer, style);
            if (result.isPresent()) {
                return result;
            }
        }
        return Optional.empty();
    }

    /** empty */
    static MutableComponent m_237119_() {
        return MutableComponent.create(ComponentContents.EMPTY);
    }

    /** literal */
    static MutableComponent m_237113_(String text) {
        return MutableComponent.create(new LiteralContents(text));
    }

    /** translatable */
    static MutableComponent m_237115_(String key) {
        return MutableComponent.create(new TranslatableContents(key, null, new Object[0]));
    }

    /** translatable with arguments */
    static MutableComponent m_237110_(String key, Object... args) {
        return MutableComponent.create(new TranslatableContents(key, null, args));
    }

    /** translatableWithFallback */
    static MutableComponent m_264568_(String key, @Nullable String fallback) {
        return MutableComponent.create(new TranslatableContents(key, fallback, new Object[0]));
    }

    /** translatableWithFallback with arguments */
    static MutableComponent m_264642_(String key, @Nullable String fallback, Object... args) {
        return MutableComponent.create(new TranslatableContents(key, fallback, args));
    }

    /** Component JSON as in 1.20.1: text / translate + fallback + with, extra, and the style keys. */
    final class Serializer {
        private Serializer() {
        }

        public static String toJson(Component component) {
            return toJsonTree(component).toString();
        }

        public static JsonElement toJsonTree(Component component) {
            // Key order differs from Minecraft, which writes style keys, then extra, then the
            // contents; style keys other than color and the five flags, such as font, insertion,
            // clickEvent and hoverEvent, are never written here.
            JsonObject json = new JsonObject();
            Style style = component.getStyle();
            if (style.getColor() != null) {
                json.addProperty("color", style.getColor().serialize());
            }
            putFlag(json, "bold", style.boldValue());
            putFlag(json, "italic", style.italicValue());
            putFlag(json, "underlined", style.underlinedValue());
            putFlag(json, "strikethrough", style.strikethroughValue());
            putFlag(json, "obfuscated", style.obfuscatedValue());
            ComponentContents contents = component.m_214077_();
            if (contents instanceof LiteralContents literal) {
                json.addProperty("text", literal.text());
            } else if (contents instanceof TranslatableContents translatable) {
                json.addProperty("translate", translatable.getKey());
                if (translatable.getFallback() != null) {
                    json.addProperty("fallback", translatable.getFallback());
                }
                Object[] args = translatable.m_237523_();
                if (args.length > 0) {
                    JsonArray with = new JsonArray();
                    for (Object arg : args) {
                        with.add(arg instanceof Component argument ? toJsonTree(argument) : new JsonPrimitive(String.valueOf(arg)));
                    }
                    json.add("with", with);
                }
            } else {
                // Any contents that are neither literal nor translatable become empty text;
                // Minecraft writes score, selector, keybind and nbt contents under their own keys
                // and throws for unknown kinds.
                json.addProperty("text", "");
            }
            if (!component.getSiblings().isEmpty()) {
                JsonArray extra = new JsonArray();
                component.getSiblings().forEach(sibling -> extra.add(toJsonTree(sibling)));
                json.add("extra", extra);
            }
            return json;
        }

        private static void putFlag(JsonObject json, String name, @Nullable Boolean value) {
            if (value != null) {
                json.addProperty(name, value);
            }
        }

        @Nullable
        public static MutableComponent fromJson(String json) {
            JsonElement element = JsonParser.parseString(json);
            return element.isJsonNull() ? null : fromJson(element);
        }

        public static MutableComponent fromJson(JsonElement json) {
            if (json.isJsonPrimitive()) {
                return m_237113_(json.getAsString());
            }
            if (json.isJsonArray()) {
                MutableComponent first = null;
                for (JsonElement element : json.getAsJsonArray()) {
                    MutableComponent part = fromJson(element);
                    if (first == null) {
                        first = part;
                    } else {
                        first.m_7220_(part);
                    }
                }
                if (first == null) {
                    throw new JsonParseException("Unexpected empty array of components");
                }
                return first;
            }
            if (!json.isJsonObject()) {
                throw new JsonParseException("Don't know how to turn " + json + " into a Component");
            }
            JsonObject object = json.getAsJsonObject();
            MutableComponent component;
            if (object.has("text")) {
                component = m_237113_(object.get("text").getAsString());
            } else if (object.has("translate")) {
                String key = object.get("translate").getAsString();
                String fallback = object.has("fallback") ? object.get("fallback").getAsString() : null;
                Object[] args = new Object[0];
                if (object.has("with")) {
                    JsonArray with = object.getAsJsonArray("with");
                    args = new Object[with.size()];
                    for (int i = 0; i < args.length; i++) {
                        args[i] = unwrap(fromJson(with.get(i)));
                    }
                }
                component = m_264642_(key, fallback, args);
            } else {
                // Objects with score, selector, keybind or nbt keys fail here; Minecraft builds
                // those contents.
                throw new JsonParseException("Don't know how to turn " + json + " into a Component");
            }
            if (object.has("extra")) {
                JsonArray extra = object.getAsJsonArray("extra");
                if (extra.isEmpty()) {
                    throw new JsonParseException("Unexpected empty array of components");
                }
                extra.forEach(element -> component.m_7220_(fromJson(element)));
            }
            component.setStyle(style(object));
            return component;
        }

        private static Object unwrap(Component component) {
            if (component.m_214077_() instanceof LiteralContents literal && component.getStyle().isEmpty()
                    && component.getSiblings().isEmpty()) {
                return literal.text();
            }
            return component;
        }

        /**
         * Reads color and the five flags only; Minecraft's style reader also takes font,
         * insertion, clickEvent and hoverEvent.
         */
        private static Style style(JsonObject object) {
            Style style = Style.EMPTY;
            if (object.has("color")) {
                TextColor color = TextColor.parseColor(object.get("color").getAsString());
                if (color == null) {
                    throw new JsonParseException("Invalid color name: " + object.get("color"));
                }
                style = style.withColor(color);
            }
            if (object.has("bold")) {
                style = style.withBold(object.get("bold").getAsBoolean());
            }
            if (object.has("italic")) {
                style = style.withItalic(object.get("italic").getAsBoolean());
            }
            if (object.has("underlined")) {
                style = style.withUnderlined(object.get("underlined").getAsBoolean());
            }
            if (object.has("strikethrough")) {
                style = style.withStrikethrough(object.get("strikethrough").getAsBoolean());
            }
            if (object.has("obfuscated")) {
                style = style.withObfuscated(object.get("obfuscated").getAsBoolean());
            }
            return style;
        }
    }
}
