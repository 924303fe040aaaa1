/*
 * Registers the operator-only /mcaquests debug active tree and sends each execution through run.
 * run resolves the target player and the named copy with QuestRepair.find before choosing an
 * action. With no operation it inspects the copy. With an operation, a null reason previews the
 * repair and any non-null reason applies it, including the empty reason from a bare confirm. Each
 * executes returns the number of lines sent, or 0 when the lookup fails, and QuestRepair's session
 * state is cleared when the server stops.
 */
package dev.selradex.mcaquests.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.selradex.mcaquests.quest.QuestRepair;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The operator console (permission level 2): {@code /mcaquests debug active <player> [<instance>]} lists
 * or inspects copies; {@code ... <instance> rebind|legacy-dimension|credit <objective> <argument>}
 * previews a repair, and the same line with {@code confirm [<reason>]} appended applies it.
 */
@Mod.EventBusSubscriber(modid = "mcaquests")
public final class McaQuestsCommand {

    private McaQuestsCommand() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The instance node is built first so the loop can hang the three operation branches on it
        // before it is attached under the player argument; stopping at the instance inspects the
        // copy.
        RequiredArgumentBuilder<CommandSourceStack, String> instance = Commands
                .argument("instance", StringArgumentType.word())
                .executes(context -> run(context, null, null));
        // Each lambda captures its own loop operation, so the credit branch always runs with
        // "credit". The objective must parse as an int of at least 0, and a bare confirm passes ""
        // rather than null so it still applies.
        for (String operation : List.of("rebind", "legacy-dimension", "credit")) {
            instance.then(Commands.literal(operation)
                    .then(Commands.argument("objective", IntegerArgumentType.integer(0))
                            .then(Commands.argument("argument", StringArgumentType.word())
                                    .executes(context -> run(context, operation, null))
                                    .then(Commands.literal("confirm")
                                            .executes(context -> run(context, operation, ""))
                                            .then(Commands.argument("reason", StringArgumentType.greedyString())
                                                    .executes(context -> run(context, operation,
                                                            StringArgumentType.getString(context, "reason"))))))));
        }
        // The permission requirement sits on the root literal, so it gates every subcommand;
        // stopping at the player lists that player's copies.
        event.getDispatcher().register(Commands.literal("mcaquests")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("debug").then(Commands.literal("active")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(context -> send(context.getSource(),
                                        QuestRepair.list(EntityArgument.getPlayer(context, "player"))))
                                .then(instance)))));
    }

    /** Previews live only as long as the server. */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        QuestRepair.clearSessionState();
    }

    /** Inspects the named copy (no operation), previews a repair (no reason) or confirms it. */
    private static int run(CommandContext<CommandSourceStack> context, @Nullable String operation,
            @Nullable String reason) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        ServerPlayer player = EntityArgument.getPlayer(context, "player");
        QuestRepair.Found found = QuestRepair.find(player, StringArgumentType.getString(context, "instance"));
        // A lookup failure reports the problem text and returns 0, so the command counts as
        // failed.
        if (!found.found()) {
            source.sendFailure(Component.m_237113_(found.problem()));
            return 0;
        }
        if (operation == null) {
            return send(source, QuestRepair.inspect(player, found.active()));
        }
        QuestRepair.Operation repair = new QuestRepair.Operation(operation,
                IntegerArgumentType.getInteger(context, "objective"), StringArgumentType.getString(context, "argument"));
        // getPlayer() is null when the source is not a player, such as the console, so the
        // operator is also passed by text name; apply yields one line, wrapped in a list so send
        // can count it.
        return send(source, reason == null
                ? QuestRepair.preview(source.getTextName(), source.getPlayer(), player, found.active(), repair)
                : List.of(QuestRepair.apply(source.getTextName(), source.getPlayer(), player, found.active(),
                        repair, reason)));
    }

    private static int send(CommandSourceStack source, List<Component> lines) {
        // false keeps each line from being broadcast to other operators; an empty list sends
        // nothing and returns 0.
        lines.forEach(line -> source.sendSuccess(() -> line, false));
        return lines.size();
    }
}
