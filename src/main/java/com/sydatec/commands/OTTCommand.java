/*
 * Handles the reload, keep, release and status subcommands and their tab completion. onCommand
 * picks a handler by the first argument, ignoring case. Each handler runs its checks in a fixed
 * order, replies with a colorized config message or a literal one, and returns at the first check
 * that fails. Only after all checks pass does it hand the change to TrimManager, or, for reload,
 * the re-reading to ConfigManager and DataManager. Trim keys taken from arguments are lowercased
 * before any lookup. Status output is built from Adventure components rather than colorized
 * strings.
 */
package com.sydatec.commands;

import com.sydatec.SydaTec999;
import com.sydatec.managers.ConfigManager;
import com.sydatec.managers.DataManager;
import com.sydatec.managers.TrimManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Handles the /sydatec subcommands. Trim state is compared as the strings UNDISCOVERED,
 * EXCLUSIVE and PUBLIC, as returned by TrimManager.getTrimStatus.
 */
public class OTTCommand implements CommandExecutor, TabCompleter {

    /**
     * The class keeps no state of its own, so every command reads the current trim status fresh
     * from these collaborators.
     */
    private final SydaTec999 plugin;
    private final ConfigManager configManager;
    private final DataManager dataManager;
    private final TrimManager trimManager;

    public OTTCommand(SydaTec999 plugin, ConfigManager configManager,
            DataManager dataManager, TrimManager trimManager) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.dataManager = dataManager;
        this.trimManager = trimManager;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command,
            @NotNull String label, String[] args) {
        // Returning true on every path means Bukkit never prints the plugin.yml usage line, so the
        // help text takes its place.
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // An unknown subcommand falls to the help text, so /sydatec foo prints the same help as
        // /sydatec with no arguments.
        switch (args[0].toLowerCase()) {
            case "reload" -> handleReload(sender);
            case "keep" -> handleKeep(sender, args);
            case "release" -> handleRelease(sender, args);
            case "status" -> handleStatus(sender, args);
            default -> sendHelp(sender);
        }

        return true;
    }

    private void handleReload(CommandSender sender) {
        // Only reload is gated by a permission node in this class; keep and release depend on the
        // discoverer check, and status has no check at all.
        if (!sender.hasPermission("sydatec.admin")) {
            sender.sendMessage(TrimManager.colorize(configManager.getMessage("no-permission")));
            return;
        }

        configManager.reloadConfig();
        dataManager.reloadData();

        sender.sendMessage(TrimManager.colorize(configManager.getMessage("config-reloaded")));
        plugin.getLogger().info("Configuration reloaded by " + sender.getName());
    }

    private void handleKeep(CommandSender sender, String[] args) {
        // Keep and release need a Player, because the discoverer and inventory checks are per
        // player; console senders get a fixed error message instead.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(TrimManager.colorize("&cThis command can only be used by players!"));
            return;
        }

        if (args.length < 2) {
            player.sendMessage(TrimManager.colorize("&cUsage: /ott keep <trim>"));
            return;
        }

        // Lowercasing makes /sydatec keep Sentry and /sydatec keep sentry resolve to the same key.
        String trimKey = args[1].toLowerCase();

        // Validate trim
        if (trimManager.getTrimMaterial(trimKey) == null) {
            player.sendMessage(TrimManager.colorize("&cUnknown trim: &e" + trimKey));
            return;
        }

        // A key can name a real trim and still not be tracked, so this check runs after the
        // unknown-trim check, and each case gets its own message.
        if (!configManager.isTrackedTrim(trimKey)) {
            player.sendMessage(TrimManager.colorize("&cThat trim is not being tracked."));
            return;
        }

        // Check if player is the discoverer
        if (!trimManager.isDiscoverer(player, trimKey)) {
            sender.sendMessage(TrimManager.colorize(configManager.getMessage("not-discoverer")));
            return;
        }

        // Check current status
        String status = trimManager.getTrimStatus(trimKey);
        // EXCLUSIVE and UNDISCOVERED are refused, so any other status, PUBLIC in the three-state
        // scheme, reaches keepExclusive.
        if ("EXCLUSIVE".equals(status)) {
            String msg = configManager.getMessage("already-exclusive").replace("%trim%", TrimManager.capitalize(trimKey));
            player.sendMessage(TrimManager.colorize(msg));
            return;
        }

        if ("UNDISCOVERED".equals(status)) {
            player.sendMessage(TrimManager.colorize("&cThis trim hasn't been discovered yet!"));
            return;
        }

        // Make it exclusive
        trimManager.keepExclusive(player, trimKey);
    }

    private void handleRelease(CommandSender sender, String[] args) {
        // The config switch is checked before the player check, so while release is disabled every
        // sender, the console included, gets the release-disabled message.
        if (!configManager.isReleaseCommandEnabled()) {
            sender.sendMessage(TrimManager.colorize(configManager.getMessage("release-disabled")));
            return;
        }

        if (!(sender instanceof Player player)) {
            sender.sendMessage(TrimManager.colorize("&cThis command can only be used by players!"));
            return;
        }

        if (args.length < 2) {
            player.sendMessage(TrimManager.colorize("&cUsage: /ott release <trim>"));
            return;
        }

        String trimKey = args[1].toLowerCase();

        // Validate trim
        if (trimManager.getTrimMaterial(trimKey) == null) {
            player.sendMessage(TrimManager.colorize("&cUnknown trim: &e" + trimKey));
            return;
        }

        if (!configManager.isTrackedTrim(trimKey)) {
            player.sendMessage(TrimManager.colorize("&cThat trim is not being tracked."));
            return;
        }

        // Check if player is the discoverer
        if (!trimManager.isDiscoverer(player, trimKey)) {
            sender.sendMessage(TrimManager.colorize(configManager.getMessage("not-discoverer")));
            return;
        }

        // Check if player has the trim in inventory
        if (!trimManager.playerHasTrimInInventory(player, trimKey)) {
            String msg = configManager.getMessage("must-have-trim").replace("%trim%", TrimManager.capitalize(trimKey));
            player.sendMessage(TrimManager.colorize(msg));
            return;
        }

        // Check current status
        String status = trimManager.getTrimStatus(trimKey);
        // This mirrors keep: PUBLIC and UNDISCOVERED are refused, so only EXCLUSIVE or any other
        // status string reaches releaseToPublic.
        if ("PUBLIC".equals(status)) {
            String msg = configManager.getMessage("already-public").replace("%trim%", TrimManager.capitalize(trimKey));
            player.sendMessage(TrimManager.colorize(msg));
            return;
        }

        if ("UNDISCOVERED".equals(status)) {
            player.sendMessage(TrimManager.colorize("&cThis trim hasn't been discovered yet!"));
            return;
        }

        // Release to public
        trimManager.releaseToPublic(player, trimKey);
    }

    /**
     * With a trim argument it prints a detailed block for that one trim; without one it lists
     * every tracked trim and then a summary of counts.
     */
    private void handleStatus(CommandSender sender, String[] args) {
        if (args.length >= 2) {
            // Status of a specific trim
            String trimKey = args[1].toLowerCase();

            // Only the material lookup is checked here, not tracking, so status also reports on
            // known trims that are not tracked.
            if (trimManager.getTrimMaterial(trimKey) == null) {
                sender.sendMessage(TrimManager.colorize("&cUnknown trim: &e" + trimKey));
                return;
            }

            String status = trimManager.getTrimStatus(trimKey);
            String discoverer = trimManager.getTrimDiscovererName(trimKey);
            String trimName = TrimManager.capitalize(trimKey);

            // Build detailed status message
            sender.sendMessage(Component.text("═══ ", NamedTextColor.GOLD)
                    .append(Component.text(trimName + " Armor Trim", NamedTextColor.WHITE).decorate(TextDecoration.BOLD))
                    .append(Component.text(" ═══", NamedTextColor.GOLD)));

            NamedTextColor statusColor = getStatusColor(status);
            sender.sendMessage(Component.text("  Status: ", NamedTextColor.GOLD)
                    .append(Component.text(status, statusColor)));

            // The discoverer line appears only for a discovered trim with a non-empty name, so an
            // UNDISCOVERED trim shows no name even if the lookup returned one.
            if (!"UNDISCOVERED".equals(status) && discoverer != null && !discoverer.isEmpty()) {
                sender.sendMessage(Component.text("  Discoverer: ", NamedTextColor.GOLD)
                        .append(Component.text(discoverer, NamedTextColor.YELLOW)));
            }

            // Only the map's values are printed, joined by a comma and a space; the keys never
            // appear, and an empty map leaves the line out.
            Map<String, String> allowed = trimManager.getAllowedPlayersMap(trimKey);
            if (!allowed.isEmpty()) {
                String names = String.join(", ", allowed.values());
                sender.sendMessage(Component.text("  Allowed Players: ", NamedTextColor.GOLD)
                        .append(Component.text(names, NamedTextColor.AQUA)));
            }

        } else {
            // Status of all trims
            sender.sendMessage(Component.text("═══ SydaTec999 Status ═══", NamedTextColor.GOLD)
                    .decorate(TextDecoration.BOLD));

            // The overview walks only tracked trims, in the order the config returns them.
            for (String trimKey : configManager.getTrackedTrims()) {
                String status = trimManager.getTrimStatus(trimKey);
                String trimName = TrimManager.capitalize(trimKey);
                String discoverer = trimManager.getTrimDiscovererName(trimKey);

                NamedTextColor statusColor = getStatusColor(status);

                Component line = Component.text(" • " + trimName + ": ", NamedTextColor.WHITE)
                        .append(Component.text(status, statusColor));

                if (!"UNDISCOVERED".equals(status) && discoverer != null && !discoverer.isEmpty()) {
                    line = line.append(Component.text(" (by " + discoverer + ")", NamedTextColor.DARK_GRAY));
                }

                Map<String, String> allowed = trimManager.getAllowedPlayersMap(trimKey);
                if (!allowed.isEmpty()) {
                    // The overview shows only a count, so three allowed players add " [+3
                    // allowed]" to the line.
                    line = line.append(Component.text(" [+" + allowed.size() + " allowed]", NamedTextColor.AQUA));
                }

                sender.sendMessage(line);
            }

            // Summary
            List<String> tracked = configManager.getTrackedTrims();
            // The summary makes three more passes over the tracked list. Undiscovered is counted
            // by comparing the status string, while exclusive and public use TrimManager's
            // isExclusive and isPublic.
            long undiscovered = tracked.stream().filter(t -> "UNDISCOVERED".equals(trimManager.getTrimStatus(t))).count();
            long exclusive = tracked.stream().filter(t -> trimManager.isExclusive(t)).count();
            long pub = tracked.stream().filter(t -> trimManager.isPublic(t)).count();

            // An empty component sends a blank line between the per-trim list and the summary.
            sender.sendMessage(Component.empty());
            sender.sendMessage(Component.text("  Undiscovered: ", NamedTextColor.GRAY)
                    .append(Component.text(String.valueOf(undiscovered), NamedTextColor.WHITE))
                    .append(Component.text(" | Exclusive: ", NamedTextColor.RED))
                    .append(Component.text(String.valueOf(exclusive), NamedTextColor.WHITE))
                    .append(Component.text(" | Public: ", NamedTextColor.GREEN))
                    .append(Component.text(String.valueOf(pub), NamedTextColor.WHITE)));
        }
    }

    /**
     * Any unrecognized status string falls back to gray, the same color as UNDISCOVERED.
     */
    private NamedTextColor getStatusColor(String status) {
        return switch (status) {
            case "UNDISCOVERED" -> NamedTextColor.GRAY;
            case "EXCLUSIVE" -> NamedTextColor.RED;
            case "PUBLIC" -> NamedTextColor.GREEN;
            default -> NamedTextColor.GRAY;
        };
    }

    private void sendHelp(CommandSender sender) {
        sender.sendMessage(Component.text("═══ SydaTec999 Help ═══", NamedTextColor.GOLD)
                .decorate(TextDecoration.BOLD));
        sender.sendMessage(Component.text("  /ott reload", NamedTextColor.YELLOW)
                .append(Component.text(" - Reload configuration", NamedTextColor.GRAY)));
        sender.sendMessage(Component.text("  /ott status [trim]", NamedTextColor.YELLOW)
                .append(Component.text(" - View trim status", NamedTextColor.GRAY)));
        sender.sendMessage(Component.text("  /ott keep <trim>", NamedTextColor.YELLOW)
                .append(Component.text(" - Make a trim exclusive to you again", NamedTextColor.GRAY)));
        sender.sendMessage(Component.text("  /ott release <trim>", NamedTextColor.YELLOW)
                .append(Component.text(" - Release a trim so others can find it", NamedTextColor.GRAY)));
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command,
            @NotNull String alias, String[] args) {
        // The first argument completes subcommand names by prefix, ignoring case, so "RE" yields
        // reload and release in the order added.
        if (args.length == 1) {
            List<String> completions = new ArrayList<>();
            completions.add("reload");
            completions.add("status");
            completions.add("keep");
            completions.add("release");

            return completions.stream()
                    .filter(s -> s.startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }

        // The second argument completes tracked trim keys for the three subcommands that take one.
        // Status accepts untracked trims but suggests only tracked ones.
        if (args.length == 2) {
            String sub = args[0].toLowerCase();
            if (sub.equals("status") || sub.equals("keep") || sub.equals("release")) {
                return configManager.getTrackedTrims().stream()
                        .filter(s -> s.startsWith(args[1].toLowerCase()))
                        .collect(Collectors.toList());
            }
        }

        // Further arguments, and second arguments after reload or an unknown subcommand, get an
        // empty list rather than null, so no default suggestions are added.
        return Collections.emptyList();
    }
}
