/*
 * Counts Townstead conversation events that pass an optional topic filter and an optional outcome
 * filter, up to count. Decoding rejects a recipient target. For a specific target, freezeBaseline
 * binds one villager UUID into the progress once. Each event is then counted only if that villager
 * is involved. For the village-wide target, a conversation counts when either participant belongs
 * to the quest's accepted village in the same dimension. Each matching event adds 1.
 */
package dev.selradex.mcaquests.quest.objective;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.compat.TownsteadCapability;
import dev.selradex.mcaquests.compat.TownsteadTarget;
import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.quest.condition.QuestContext;
import dev.selradex.mcaquests.quest.target.TownsteadTargetResolver;
import dev.selradex.mcaquests.quest.townstead.TownsteadEventFact;
import dev.selradex.mcaquests.state.ActiveQuest;

import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.entity.Entity;

/**
 * Counts Townstead conversations, either involving a bound villager or with a resident of the
 * accepted village taking part, optionally filtered by topic and outcome.
 */
public record TownsteadVillagerConversationObjective(
        TownsteadTarget target, Optional<ResourceLocation> topic, Optional<String> outcome,
        int count) implements TownsteadEventObjective {

    /**
     * target defaults to any member of the village, topic and outcome are optional filters, and
     * count has no default.
     */
    private static final MapCodec<TownsteadVillagerConversationObjective> BASE = RecordCodecBuilder.mapCodec(i -> i.group(
            StrictCodecs.strictOptional(TownsteadTarget.CODEC, "target", TownsteadTarget.VILLAGE_ANY)
                    .forGetter(TownsteadVillagerConversationObjective::target),
            StrictCodecs.strictOptional(ResourceLocation.f_135803_, "topic")
                    .forGetter(TownsteadVillagerConversationObjective::topic),
            StrictCodecs.strictOptional(Codec.STRING, "outcome")
                    .forGetter(TownsteadVillagerConversationObjective::outcome),
            ExtraCodecs.f_144629_.fieldOf("count").forGetter(TownsteadVillagerConversationObjective::count))
            .apply(i, TownsteadVillagerConversationObjective::new));

    /**
     * The recipient check runs only on decode; encoding passes through unchanged.
     */
    public static final Codec<TownsteadVillagerConversationObjective> CODEC =
            BASE.flatXmap(o -> o.target() == TownsteadTarget.RECIPIENT
                    ? DataResult.<TownsteadVillagerConversationObjective>error(() ->
                            "townstead_villager_conversation 'target' cannot be 'recipient'")
                    : DataResult.success(o), DataResult::success).codec();

    @Override
    public QuestObjectiveType<?> type() {
        return ObjectiveTypes.TOWNSTEAD_VILLAGER_CONVERSATION;
    }

    @Override
    public Set<TownsteadCapability> requiredCapabilities() {
        return Set.of(TownsteadCapability.OBSERVE_CONVERSATIONS);
    }

    @Override
    public int required() {
        return count;
    }

    @Override
    public int current(ServerPlayer player, ObjectiveProgress progress) {
        // Caps displayed progress at count.
        return Math.min(count, progress.count());
    }

    @Override
    public boolean isSatisfied(ServerPlayer player, ObjectiveProgress progress) {
        return progress.count() >= count;
    }

    /**
     * Binds a specific villager once, unless the target is any member of the village.
     */
    @Override
    public void freezeBaseline(ServerPlayer player, ActiveQuest active,
                               ObjectiveProgress progress, ServerLevel level) {
        // Skipping when a UUID is already stored keeps a later freeze from rebinding to a
        // different villager. The village-wide target binds nobody.
        if (target == TownsteadTarget.VILLAGE_ANY || progress.targetUuid() != null) return;
        // If resolution finds no villager, nothing is stored, and events are ignored until a later
        // freeze binds one.
        TownsteadTargetResolver.resolveForObjective(target, player, active, progress, level)
                .ifPresent(villager -> progress.setTargetUuid(villager.m_20148_()));
    }

    @Override
    public Optional<Entity> townsteadSubject(ServerPlayer player, ActiveQuest active,
                                             ObjectiveProgress progress, ServerLevel level) {
        // The village-wide target has no single subject, so it reports none.
        return target == TownsteadTarget.VILLAGE_ANY ? Optional.empty()
                : TownsteadTargetResolver.resolveForObjective(target, player, active, progress, level);
    }

    @Override
    public Optional<Component> unavailableReason(ServerPlayer player, ActiveQuest active,
                                                 ObjectiveProgress progress, ServerLevel level) {
        Optional<Component> base =
                TownsteadEventObjective.super.unavailableReason(player, active, progress, level);
        if (base.isPresent()) return base;
        // Only the village-wide target needs an accepted village. Specific targets are checked
        // through their bound villager instead.
        if (target == TownsteadTarget.VILLAGE_ANY && TownsteadVillageRef.accepted(active).isEmpty()) {
            return Optional.of(Component.m_237115_(
                    "mcaquests.objective.townstead.village_unknown"));
        }
        return Optional.empty();
    }

    @Override
    public boolean onTownsteadEvent(ServerPlayer player, ActiveQuest active,
                                    ObjectiveProgress progress, TownsteadEventFact fact) {
        // Other event kinds are ignored. Once the count is reached, further conversations add
        // nothing.
        if (!(fact instanceof TownsteadEventFact.Conversation talk)) return false;
        if (progress.count() >= count) return false;
        // Topics must match exactly, while outcomes are compared without regard to case. For
        // example, a configured outcome of Success matches a reported success.
        if (topic.isPresent() && !topic.get().equals(talk.topic())) return false;
        if (outcome.isPresent() && !outcome.get().toLowerCase(Locale.ROOT)
                .equals(talk.outcome().toLowerCase(Locale.ROOT))) return false;

        if (target == TownsteadTarget.VILLAGE_ANY) {
            Optional<TownsteadVillageRef> village = TownsteadVillageRef.accepted(active);
            if (village.isEmpty()) return false;
            // Either side of the conversation may be the resident. Each side's village id is
            // matched together with the conversation's dimension against the accepted village.
            boolean resident =
                    (talk.initiatorVillage().isPresent()
                            && village.get().is(talk.dimension(), talk.initiatorVillage().getAsInt()))
                    || (talk.responderVillage().isPresent()
                            && village.get().is(talk.dimension(), talk.responderVillage().getAsInt()));
            if (!resident) return false;
        } else {
            UUID bound = progress.targetUuid();
            // With no bound villager, no conversation counts.
            if (bound == null || !talk.involves(bound)) return false;
        }
        progress.add(1);
        return true;
    }

    @Override
    public boolean isTriviallySatisfied(QuestContext context) {
        // Only conversations seen after acceptance count, so nothing is pre-completed.
        return false;
    }

    @Override
    public Component describe() {
        // The wording depends only on whether the target is village-wide. The topic and outcome
        // filters are not shown.
        return Component.m_237110_(target == TownsteadTarget.VILLAGE_ANY
                ? "mcaquests.objective.townstead_villager_conversation.village"
                : "mcaquests.objective.townstead_villager_conversation.villager", count);
    }
}
