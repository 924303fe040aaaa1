/*
 * Decides whether an offer or objective can be rejected because its tag is known to have no
 * entries. It caches, per registry kind, whether tags are bound and, per tag, whether it has
 * members. Both caches are cleared on every Forge tags reload, so answers follow the current data.
 * unofferable and unavailable share one test and differ only in the message key; any doubt gives
 * an empty result rather than a rejection.
 */
package dev.selradex.mcaquests.quest.target;

import dev.selradex.mcaquests.quest.DisplayNames;
import dev.selradex.mcaquests.quest.template.RegistryKind;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "mcaquests")
public final class TagAvailability {

    /**
     * Maps a tag to whether it had at least one member when first checked; entries live until the
     * next clear.
     */
    private static final Map<TagKey<?>, Boolean> POPULATED = new ConcurrentHashMap<>();
    private static final Map<RegistryKind, Boolean> BOUND = new ConcurrentHashMap<>();

    private TagAvailability() {
    }

    @SubscribeEvent
    public static void onTagsUpdated(TagsUpdatedEvent event) {
        clear();
    }

    public static void clear() {
        POPULATED.clear();
        BOUND.clear();
    }

    /**
     * An absent tag never yields a message, so tag.get() is reached only when a tag is present.
     */
    public static Optional<Component> unofferable(RegistryKind kind, Optional<? extends TagKey<?>> tag) {
        return isDefinitelyEmpty(kind, tag)
                ? Optional.of(Component.m_237110_("mcaquests.unofferable.empty_tag", name(tag.get())))
                : Optional.empty();
    }

    public static Optional<Component> unavailable(RegistryKind kind, Optional<? extends TagKey<?>> tag) {
        return isDefinitelyEmpty(kind, tag)
                ? Optional.of(Component.m_237110_("mcaquests.objective.unavailable.empty_tag", name(tag.get())))
                : Optional.empty();
    }

    public static boolean isDefinitelyEmpty(RegistryKind kind, Optional<? extends TagKey<?>> tag) {
        // Without a tag, or for a kind whose isStatic is false, nothing is cached and nothing is
        // rejected.
        if (tag.isEmpty() || !kind.isStatic()) {
            return false;
        }
        // Lookups that fail are treated as "not known to be empty" rather than as empty.
        try {
            if (!Boolean.TRUE.equals(BOUND.computeIfAbsent(kind, RegistryKind::tagsBound))) {
                BOUND.remove(kind); // nothing is known yet, so nothing may be remembered
                return false; // too early to know: never reject a good tag for it
            }
            // Negated because the map remembers populated, not empty; if populated throws,
            // computeIfAbsent stores no entry and the catch answers false.
            return !POPULATED.computeIfAbsent(tag.get(), key -> populated(kind, key));
        } catch (RuntimeException unreadable) {
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    private static boolean populated(RegistryKind kind, TagKey<?> key) {
        Registry<?> source = switch (kind) {
            case ITEM -> BuiltInRegistries.f_257033_;
            case BLOCK -> BuiltInRegistries.f_256975_;
            case ENTITY -> BuiltInRegistries.f_256780_;
            // Any other kind gives null and is handled below.
            default -> null;
        };
        if (source == null) {
            return true; // not a registry-backed kind: nothing to test, and rejecting needs proof
        }
        var named = ((Registry<Object>) source).m_203431_((TagKey<Object>) key);
        // A tag the registry has no entry for counts as unpopulated, so it is reported as empty.
        return named.map(set -> set.m_203632_() > 0).orElse(false);
    }

    private static Component name(TagKey<?> tag) {
        return DisplayNames.tagName(tag.f_203868_());
    }
}
