package dev.selradex.mcaquests.client;

import dev.selradex.mcaquests.McaQuestsConfig;
import dev.selradex.mcaquests.network.CardObjective;
import dev.selradex.mcaquests.quest.QuestLogEntry;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Tells the player a stack is wanted by an active quest delivery, in its
 * tooltip.
 *
 * <p>Placed as extra lines below the item's own; it never replaces anything
 * Minecraft or another mod put there.</p>
 */
@Mod.EventBusSubscriber(modid = "mcaquests", value = Dist.CLIENT)
public final class QuestItemTooltips {

    /** More than this collapses, so one item cannot fill the tooltip. */
    private static final int MAX_LINES = 2;

    private QuestItemTooltips() {
    }

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        // Empty stacks, tooltips built with no player, and the config switch turned off all add
        // nothing.
        if (stack.m_41619_() || event.getEntity() == null
                || !McaQuestsConfig.CLIENT.showQuestItemTooltips.get()) {
            return;
        }

        // Lines are counted per matching objective, so one quest with two matching deliveries uses
        // two lines.
        int shown = 0;
        int more = 0;
        for (QuestLogEntry entry : ClientQuestData.active()) {
            for (CardObjective objective : entry.objectives()) {
                // Only unfinished deliveries whose item matches this stack count.
                if (!objective.delivery().isDelivery() || objective.satisfied()
                        || objective.icon().m_41619_()
                        || !ItemStack.m_41656_(objective.icon(), stack)
                        || objective.remaining() <= 0) {
                    continue;
                }

                // For example, five matches give two quest lines plus one "3 more" line.
                if (shown < MAX_LINES) {
                    event.getToolTip().add(Component.m_237110_(
                            "mcaquests.tooltip.needed_for", entry.title(), objective.remaining())
                            .m_130940_(ChatFormatting.GRAY));
                    shown++;
                } else {
                    more++;
                }
            }
        }

        // Overflow collapses into a single darker summary line.
        if (more > 0) {
            event.getToolTip().add(Component.m_237110_(
                    "mcaquests.tooltip.needed_for_more", more)
                    .m_130940_(ChatFormatting.DARK_GRAY));
        }
    }
}
