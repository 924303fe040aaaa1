/*
 * Declares the mod's two Forge config specs and the typed handles used to read them. A static
 * initializer fills one builder per side: the Common and Client constructors define every value
 * under named sections, and the spec is built only afterwards. COMMON holds content, guidance and
 * Townstead rules; CLIENT holds lens, feedback and HUD choices. McaQuests registers both specs at
 * construction.
 */
package dev.selradex.mcaquests;

import dev.selradex.mcaquests.quest.guidance.GuidanceMeta;

import net.minecraftforge.common.ForgeConfigSpec;

/** The mod's settings: COMMON for the server's rules, CLIENT for what the player sees. */
public final class McaQuestsConfig {
    /**
     * Live handles into COMMON_SPEC; each value is read through its getter once Forge has loaded
     * the config file.
     */
    public static final Common COMMON;
    public static final ForgeConfigSpec COMMON_SPEC;
    public static final Client CLIENT;
    public static final ForgeConfigSpec CLIENT_SPEC;

    static {
        // Each holder must define all of its values before build() is called, so the spec includes
        // them; that is why the constructor runs before the matching build().
        ForgeConfigSpec.Builder common = new ForgeConfigSpec.Builder();
        COMMON = new Common(common);
        COMMON_SPEC = common.build();
        ForgeConfigSpec.Builder client = new ForgeConfigSpec.Builder();
        CLIENT = new Client(client);
        CLIENT_SPEC = client.build();
    }

    private McaQuestsConfig() {}

    /**
     * Server-side rules, grouped under the sections content, guidance and townstead.
     */
    public static final class Common {
        public final ForgeConfigSpec.BooleanValue strictJsonValidation;
        public final ForgeConfigSpec.DoubleValue guidanceInspectDistance;
        public final ForgeConfigSpec.BooleanValue guidanceRememberWhereabouts;
        public final ForgeConfigSpec.EnumValue<GuidanceMeta.Reveal> guidanceMostExplicitReveal;
        public final ForgeConfigSpec.BooleanValue townsteadEnabled;
        public final ForgeConfigSpec.IntValue townsteadPollIntervalTicks;
        public final ForgeConfigSpec.BooleanValue townsteadProfessionXpRewardsEnabled;
        public final ForgeConfigSpec.BooleanValue townsteadAllowUncappedProfessionXp;
        public final ForgeConfigSpec.BooleanValue townsteadRecordChronicles;

        /**
         * Values are keyed by section plus name, for example guidance.inspectDistance. Renaming a
         * key or section makes an existing file's setting unreadable, so the default is used
         * instead.
         */
        Common(ForgeConfigSpec.Builder builder) {
            builder.push("content");
            strictJsonValidation = builder.comment("Abort a data reload when a quest file is broken, instead of skipping the file.")
                    .define("strictJsonValidation", false);
            // pop() returns to the root and push() opens the next section, so each group sits at
            // the top level rather than nested inside the one before it.
            builder.pop().push("guidance");
            guidanceInspectDistance = builder.comment("How far the inspect lens reaches, in blocks.")
                    .defineInRange("inspectDistance", 12.0, 1.0, 64.0);
            guidanceRememberWhereabouts = builder.comment("Remember portals and places a player has used, for routing.")
                    .define("rememberWhereabouts", true);
            // The default is STANDARD; the allowed values are the constants of
            // GuidanceMeta.Reveal.
            guidanceMostExplicitReveal = builder.comment("The most a guide may reveal of a place.")
                    .defineEnum("mostExplicitReveal", GuidanceMeta.Reveal.STANDARD);
            builder.pop().push("townstead");
            townsteadEnabled = builder.comment("Use Townstead when it is installed.").define("enabled", true);
            townsteadPollIntervalTicks = builder.comment("Ticks between checks of Townstead state objectives.")
                    .defineInRange("pollIntervalTicks", 20, 1, 1200);
            townsteadProfessionXpRewardsEnabled = builder.comment("Allow quests to reward Townstead career XP.")
                    .define("professionXpRewards", true);
            townsteadAllowUncappedProfessionXp = builder.comment("Allow quests to skip Townstead's daily career XP cap.")
                    .define("allowUncappedProfessionXp", false);
            townsteadRecordChronicles = builder.comment("Record completed quests in Townstead's chronicles.")
                    .define("recordChronicles", true);
            builder.pop();
        }
    }

    /**
     * Client-only display choices, grouped under the sections lens, feedback and hud; most of
     * these keys have no comment in the file.
     */
    public static final class Client {
        public final ForgeConfigSpec.EnumValue<LensMode> actionLensMode;
        public final ForgeConfigSpec.BooleanValue actionLensShowUnrelated;
        public final ForgeConfigSpec.BooleanValue showProgressFeedback;
        public final ForgeConfigSpec.IntValue progressFeedbackSeconds;
        public final ForgeConfigSpec.BooleanValue playQuestSounds;
        public final ForgeConfigSpec.BooleanValue progressFeedbackSound;
        public final ForgeConfigSpec.BooleanValue narrateGuidance;
        public final ForgeConfigSpec.BooleanValue showQuestMarker;
        public final ForgeConfigSpec.BooleanValue showQuestTrackerHud;
        public final ForgeConfigSpec.BooleanValue mapWaypoints;
        public final ForgeConfigSpec.BooleanValue showQuestItemTooltips;

        /** Whether the inspect key toggles the lens, or shows it only while held. */
        public enum LensMode { TOGGLE, HOLD }

        Client(ForgeConfigSpec.Builder builder) {
            builder.push("lens");
            // The default is HOLD, so the lens shows only while the key is held unless the player
            // chooses TOGGLE.
            actionLensMode = builder.defineEnum("mode", LensMode.HOLD);
            actionLensShowUnrelated = builder.comment("Also mark what does not count for any quest.")
                    .define("showUnrelated", false);
            builder.pop().push("feedback");
            showProgressFeedback = builder.define("showProgress", true);
            // The number of seconds progress feedback stays on screen, bounded from 1 to 30 with a
            // default of 4.
            progressFeedbackSeconds = builder.defineInRange("progressSeconds", 4, 1, 30);
            playQuestSounds = builder.define("playSounds", true);
            progressFeedbackSound = builder.define("progressSound", true);
            narrateGuidance = builder.define("narrate", false);
            builder.pop().push("hud");
            showQuestMarker = builder.define("questMarker", true);
            showQuestTrackerHud = builder.define("trackerHud", true);
            mapWaypoints = builder.define("mapWaypoints", true);
            showQuestItemTooltips = builder.define("itemTooltips", true);
            builder.pop();
        }
    }
}
