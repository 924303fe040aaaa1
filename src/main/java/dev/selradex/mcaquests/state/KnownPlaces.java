/*
 * Remembers where people were last observed and which portal crossings were used, caps both lists,
 * ages them out through expire and saves them into a versioned compound tag. People are kept in a
 * map by id whose order runs from least to most recently recorded, so trimming the front drops the
 * stalest entries. Portals sit in a list trimmed the same way. portal finds the remembered
 * crossing between two dimensions whose start lies nearest a given position.
 */
package dev.selradex.mcaquests.state;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

/** Bounded, expiring memory of seen people and used portals. */
public final class KnownPlaces {
    public static final int VERSION = 1, MAX_PEOPLE = 64, MAX_PORTALS = 16;
    /**
     * Both limits are compared against m_123331_ results. 64 decides whether a person has moved
     * enough to be re-recorded, and 256 decides whether two portal starts count as one portal.
     */
    private static final int MOVE_THRESHOLD_SQ = 8 * 8, SAME_PORTAL_SQ = 16 * 16;

    public enum Source { ACCEPTED, SEEN }
    public record Person(UUID id, String name, ResourceLocation dimension, BlockPos pos,
            long gameTime, Source source) {}
    public record Portal(ResourceLocation fromDimension, BlockPos fromPos,
            ResourceLocation toDimension, BlockPos toPos, long gameTime) {}

    private final Map<UUID, Person> people = new LinkedHashMap<>();
    private final List<Portal> portals = new ArrayList<>();

    public boolean observe(UUID id, String name, ResourceLocation dimension,
            BlockPos pos, long gameTime, Source source) {
        Person previous = people.get(id);
        // Returns false without any change only when all three conditions hold: same dimension,
        // distance value under 64, and under 1200 ticks since the last record. Example: last seen
        // at tick 1000 and seen nearby at 2100 gives a gap of 1100, so it is skipped. At 2200 the
        // gap is 1200, which is not under the limit, so the entry is refreshed.
        if (previous != null && previous.dimension().equals(dimension)
                && previous.pos().m_123331_(pos) < MOVE_THRESHOLD_SQ
                && gameTime - previous.gameTime() < 1200L) return false;
        // Removing first moves the id to the end of the map's order, so a refreshed person is not
        // evicted as the oldest.
        people.remove(id);
        people.put(id, new Person(id, name == null ? "" : name, dimension, pos.m_7949_(), gameTime, source));
        Iterator<UUID> oldest = people.keySet().iterator();
        while (people.size() > MAX_PEOPLE && oldest.hasNext()) { oldest.next(); oldest.remove(); }
        return true;
    }

    public Optional<Person> person(UUID id) { return Optional.ofNullable(people.get(id)); }
    public void forgetPerson(UUID id) { people.remove(id); }

    public void recordPortal(ResourceLocation fromDimension, BlockPos fromPos,
            ResourceLocation toDimension, BlockPos toPos, long gameTime) {
        // A new crossing replaces any remembered one with the same dimension pair whose start
        // falls within the same-portal limit, so reusing a portal keeps a single entry for it.
        portals.removeIf(known -> known.fromDimension().equals(fromDimension)
                && known.toDimension().equals(toDimension)
                && known.fromPos().m_123331_(fromPos) < SAME_PORTAL_SQ);
        portals.add(new Portal(fromDimension, fromPos.m_7949_(), toDimension, toPos.m_7949_(), gameTime));
        while (portals.size() > MAX_PORTALS) portals.remove(0);
    }

    public Optional<Portal> portal(ResourceLocation from, ResourceLocation to, BlockPos near) {
        Portal best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Portal portal : portals) {
            if (portal.fromDimension().equals(from) && portal.toDimension().equals(to)) {
                double distance = portal.fromPos().m_123331_(near);
                // The strict comparison keeps the earliest listed portal on a tie. With no portal
                // for the pair, the result is empty.
                if (distance < bestDistance) { best = portal; bestDistance = distance; }
            }
        }
        return Optional.ofNullable(best);
    }

    public boolean forgetPortal(Portal portal) { return portals.remove(portal); }
    public List<Portal> portals() { return List.copyOf(portals); }
    public int peopleCount() { return people.size(); }

    public boolean expire(long now, long maxAgeTicks) {
        // A non-positive age turns expiry off. Entries older than maxAgeTicks are removed and
        // equal ages stay: with now at 10000 and a limit of 6000, an entry from tick 4000 is kept.
        // The |= makes the portal pass run even when people were already removed.
        if (maxAgeTicks <= 0) return false;
        boolean changed = people.values().removeIf(person -> now - person.gameTime() > maxAgeTicks);
        changed |= portals.removeIf(portal -> now - portal.gameTime() > maxAgeTicks);
        return changed;
    }

    public boolean isEmpty() { return people.isEmpty() && portals.isEmpty(); }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("v", VERSION);
        ListTag peopleTag = new ListTag();
        for (Person person : people.values()) {
            CompoundTag out = new CompoundTag();
            out.m_128362_("id", person.id());
            out.m_128359_("name", person.name());
            out.m_128359_("dim", person.dimension().toString());
            out.m_128356_("pos", person.pos().m_121878_());
            out.m_128356_("time", person.gameTime());
            out.m_128359_("source", person.source().name());
            peopleTag.add(out);
        }
        tag.m_128365_("people", peopleTag);
        ListTag portalTag = new ListTag();
        for (Portal portal : portals) {
            CompoundTag out = new CompoundTag();
            out.m_128359_("from", portal.fromDimension().toString());
            out.m_128356_("from_pos", portal.fromPos().m_121878_());
            out.m_128359_("to", portal.toDimension().toString());
            out.m_128356_("to_pos", portal.toPos().m_121878_());
            out.m_128356_("time", portal.gameTime());
            portalTag.add(out);
        }
        tag.m_128365_("portals", portalTag);
        return tag;
    }

    /**
     * Clears before checking the version, so a tag from a newer VERSION leaves both collections
     * empty.
     */
    public void load(CompoundTag tag) {
        people.clear();
        portals.clear();
        if (tag.m_128451_("v") > VERSION) return;
        ListTag peopleTag = tag.m_128437_("people", Tag.TAG_COMPOUND);
        // Loading stops at each cap. A repeated id replaces its earlier entry without taking an
        // extra slot. Entries that fail the id check or have a null dimension are skipped, and an
        // unrecognized source becomes SEEN.
        for (int i = 0; i < peopleTag.size() && people.size() < MAX_PEOPLE; i++) {
            CompoundTag in = peopleTag.m_128728_(i);
            ResourceLocation dimension = ResourceLocation.m_135820_(in.m_128461_("dim"));
            if (!in.m_128403_("id") || dimension == null) continue;
            Source source;
            try { source = Source.valueOf(in.m_128461_("source")); }
            catch (IllegalArgumentException unknown) { source = Source.SEEN; }
            people.put(in.m_128342_("id"), new Person(in.m_128342_("id"), in.m_128461_("name"),
                    dimension, BlockPos.m_122022_(in.m_128454_("pos")), in.m_128454_("time"), source));
        }
        ListTag portalTag = tag.m_128437_("portals", Tag.TAG_COMPOUND);
        // Stored portals are added as they are, without the same-portal merge that recordPortal
        // applies. Entries whose dimensions resolve to null are skipped.
        for (int i = 0; i < portalTag.size() && portals.size() < MAX_PORTALS; i++) {
            CompoundTag in = portalTag.m_128728_(i);
            ResourceLocation from = ResourceLocation.m_135820_(in.m_128461_("from"));
            ResourceLocation to = ResourceLocation.m_135820_(in.m_128461_("to"));
            if (from == null || to == null) continue;
            portals.add(new Portal(from, BlockPos.m_122022_(in.m_128454_("from_pos")),
                    to, BlockPos.m_122022_(in.m_128454_("to_pos")), in.m_128454_("time")));
        }
    }
}
