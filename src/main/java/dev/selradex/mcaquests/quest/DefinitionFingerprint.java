package dev.selradex.mcaquests.quest;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

/**
 * Stable fingerprints of decoded content. A value is encoded with its codec, its JSON written with
 * object keys in sorted order, and that text hashed; two values that encode alike share a
 * fingerprint whatever order their fields were authored in.
 */
public final class DefinitionFingerprint {

    private DefinitionFingerprint() {
    }

    /** The fingerprint of {@code value}, or empty when the codec cannot encode it. */
    public static <T> Optional<String> of(Codec<T> codec, T value) {
        return codec.encodeStart(JsonOps.INSTANCE, value).result()
                .map(json -> hash(canonical(json)));
    }

    /** The SHA-256 of the text, as 64 lowercase hex digits. */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder out = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                out.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return out.toString();
        } catch (NoSuchAlgorithmException missing) {
            // Every Java runtime ships SHA-256.
            throw new IllegalStateException(missing);
        }
    }

    /** The JSON text with object keys sorted at every depth. */
    static String canonical(JsonElement json) {
        if (json.isJsonObject()) {
            Map<String, JsonElement> sorted = new TreeMap<>();
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                sorted.put(entry.getKey(), entry.getValue());
            }
            StringBuilder out = new StringBuilder("{");
            sorted.forEach((key, value) -> {
                if (out.length() > 1) out.append(',');
                out.append(new JsonPrimitive(key)).append(':').append(canonical(value));
            });
            return out.append('}').toString();
        }
        if (json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();
            StringBuilder out = new StringBuilder("[");
            for (int i = 0; i < array.size(); i++) {
                if (i > 0) out.append(',');
                out.append(canonical(array.get(i)));
            }
            return out.append(']').toString();
        }
        return json.toString();
    }
}
