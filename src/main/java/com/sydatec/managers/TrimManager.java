/*
 * Tracks armor trim smithing templates by mapping each lowercase trim key to its template material
 * and wrapping the data manager's per-trim status, discoverer and allowed-player records.
 * discoverTrim, keepExclusive and releaseToPublic each write a status, save data, send the acting
 * player a message built from a configured template, and broadcast a colored line to the whole
 * server. Separately, an in-memory map records which player dropped which template item entity.
 * Those records are discarded when removed or when read more than 25 seconds after the drop.
 * Permission checks combine the stored discoverer UUID with the allowed-player list.
 */
package com.sydatec.managers;

import com.sydatec.SydaTec999;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;

/**
 * 修剪管理器 - 处理修剪发现、放生和释放
 */
public class TrimManager {

    /**
     * These collaborators are supplied once at construction: persistent trim state lives in
     * dataManager, while tracking rules and message templates come from configManager.
     */
    private final SydaTec999 plugin;
    private final ConfigManager configManager;
    private final DataManager dataManager;

    // 用于标记玩家放置方块的键
    private final NamespacedKey playerPlacedKey;

    // 修剪键 -> 锻造模板材质
    private static final Map<String, Material> TRIM_MATERIALS = new LinkedHashMap<>();

    static {
        // Keys are stored lowercase, which is why getTrimMaterial lowercases its argument.
        // Insertion order here is the order getAllTrimKeys iterates and getTrimKey scans, and
        // since every material appears once, a reverse lookup matches at most one key.
        TRIM_MATERIALS.put("coast", Material.COAST_ARMOR_TRIM_SMITHING_TEMPLATE);
        TRIM_MATERIALS.put("dune", Material.DUNE_ARMOR_TRIM_SMITHING_TEMPLATE);
        TRIM_MATERIALS.put("eye", Material.EYE_ARMOR_TRIM_SMITHING_TEMPLATE);
        TRIM_MATERIALS.put("host", Material.HOST_ARMOR_TRIM_SMITHING_TEMPLATE);
        TRIM_MATERIALS.put("raiser", Material.RAISER_ARMOR_TRIM_SMITHING_TEMPLATE);
        TRIM_MATERIALS.put("rib", Material.RIB_ARMOR_TRIM_SMITHING_TEMPLATE);
        TRIM_MATERIALS.put("sentry", Material.SENTRY_ARMOR_TRIM_SMITHING_TEMPLATE);
        TRIM_MATERIALS.put("shaper", Material.SHAPER_ARMOR_TRIM_SMITHING_TEMPLATE);
        TRIM_MATERIALS.put("silence", Material.SILENCE_ARMOR_TRIM_SMITHING_TEMPLATE);
        TRIM_MATERIALS.put("snout", Material.SNOUT_ARMOR_TRIM_SMITHING_TEMPLATE);
        TRIM_MATERIALS.put("spire", Material.SPIRE_ARMOR_TRIM_SMITHING_TEMPLATE);
        TRIM_MATERIALS.put("tide", Material.TIDE_ARMOR_TRIM_SMITHING_TEMPLATE);
        TRIM_MATERIALS.put("vex", Material.VEX_ARMOR_TRIM_SMITHING_TEMPLATE);
        TRIM_MATERIALS.put("ward", Material.WARD_ARMOR_TRIM_SMITHING_TEMPLATE);
        TRIM_MATERIALS.put("wayfinder", Material.WAYFINDER_ARMOR_TRIM_SMITHING_TEMPLATE);
        TRIM_MATERIALS.put("wild", Material.WILD_ARMOR_TRIM_SMITHING_TEMPLATE);
        TRIM_MATERIALS.put("bolt", Material.BOLT_ARMOR_TRIM_SMITHING_TEMPLATE);
        TRIM_MATERIALS.put("flow", Material.FLOW_ARMOR_TRIM_SMITHING_TEMPLATE);
    }

    // 掉落物追踪 - 物品实体UUID -> 掉落信息
    private final Map<UUID, DropInfo> trackedDrops = new HashMap<>();

    public TrimManager(SydaTec999 plugin, ConfigManager configManager, DataManager dataManager) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.dataManager = dataManager;
        // Namespaced under this plugin with the name player_placed; getPlayerPlacedKey hands out
        // this one instance.
        this.playerPlacedKey = new NamespacedKey(plugin, "player_placed");
    }

    /**
     * 获取玩家放置方块标记的NamespacedKey
     */
    public NamespacedKey getPlayerPlacedKey() {
        return playerPlacedKey;
    }

    /**
     * 从物品类型获取修剪键
     */
    public String getTrimKey(Material material) {
        // Linear reverse scan over the 18 entries that returns null for any material that is not a
        // trim template, such as DIAMOND; isTrackedTrim relies on that null.
        for (Map.Entry<String, Material> entry : TRIM_MATERIALS.entrySet()) {
            if (entry.getValue() == material) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * 获取指定修剪键的材质
     */
    public Material getTrimMaterial(String key) {
        // The lowercasing makes lookup case-insensitive, so "Coast" and "COAST" both give the
        // coast template. An unknown key gives null, and a null key throws NullPointerException.
        return TRIM_MATERIALS.get(key.toLowerCase());
    }

    /**
     * 检查材质是否为被追踪的修剪模板
     */
    public boolean isTrackedTrim(Material material) {
        // A material passes only if it maps to a trim key and the configuration lists that key as
        // tracked; non-template materials stop at the null check without consulting the config.
        String key = getTrimKey(material);
        return key != null && configManager.isTrackedTrim(key);
    }

    /**
     * 检查材质是否为任何锻造模板
     */
    public boolean isTrimTemplate(Material material) {
        return TRIM_MATERIALS.containsValue(material);
    }

    /**
     * 追踪修剪模板的掉落
     */
    public void trackDrop(UUID itemEntityUUID, String trimKey, UUID dropperUUID) {
        // Stamps the current time so getDropInfo can later age the record; a second drop recorded
        // under the same entity UUID replaces the earlier one.
        trackedDrops.put(itemEntityUUID, new DropInfo(trimKey, dropperUUID, System.currentTimeMillis()));
    }

    /**
     * 获取丢弃修剪模板的玩家信息
     */
    public DropInfo getDropInfo(UUID itemEntityUUID) {
        DropInfo info = trackedDrops.get(itemEntityUUID);
        if (info == null) return null;

        // 检查是否超过25秒
        long elapsed = System.currentTimeMillis() - info.timestamp();
        // Expiry is checked lazily on read. A drop recorded at 1000 ms and read at 26001 ms has
        // elapsed 25001, so it is removed and null is returned, while a read at exactly 26000 ms
        // still returns it.
        if (elapsed > 25000L) { // 25秒 = 25000毫秒
            trackedDrops.remove(itemEntityUUID);
            return null;
        }

        return info;
    }

    /**
     * 移除已拾取的掉落物
     */
    public void removeDropInfo(UUID itemEntityUUID) {
        // Removing an absent UUID has no effect, so this may be called whether the drop was
        // tracked, already expired or never recorded.
        trackedDrops.remove(itemEntityUUID);
    }

    /**
     * 将玩家添加到修剪的允许玩家列表
     */
    public void addAllowedPlayer(String trimKey, Player player) {
        // Stores the UUID string as the identity with the current name beside it, then saves at
        // once so the grant is written out.
        dataManager.addAllowedPlayer(trimKey, player.getUniqueId().toString(), player.getName());
        dataManager.saveData();
    }

    /**
     * 检查玩家是否在修剪的允许列表中
     */
    public boolean isAllowedPlayer(Player player, String trimKey) {
        return dataManager.isAllowedPlayer(trimKey, player.getUniqueId().toString());
    }

    /**
     * 检查玩家是修剪的发现者或在允许列表中
     */
    public boolean isAllowedOrDiscoverer(Player player, String trimKey) {
        // Short-circuits, so the allowed list is only consulted when the player is not the stored
        // discoverer.
        return isDiscoverer(player, trimKey) || isAllowedPlayer(player, trimKey);
    }

    /**
     * 获取修剪的所有允许玩家
     */
    public Map<String, String> getAllowedPlayersMap(String trimKey) {
        return dataManager.getAllowedPlayersMap(trimKey);
    }

    /**
     * 将修剪标记为已发现
     */
    public void discoverTrim(Player player, String trimKey) {
        // Status and discoverer are both written before one saveData call, so a single save covers
        // the whole discovery.
        dataManager.setTrimStatus(trimKey, "EXCLUSIVE");
        dataManager.setTrimDiscoverer(trimKey, player.getUniqueId().toString(), player.getName());
        dataManager.saveData();
        // The template's %trim% placeholder is replaced with the capitalized key, turning "coast"
        // into "Coast", and the result is then parsed for & color codes.
        String msg = configManager.getMessage("trim-discovered").replace("%trim%", capitalize(trimKey));
        player.sendMessage(colorize(msg));

        // 广播到全服
        Component broadcast = Component.text("[SydaTec] ", NamedTextColor.GOLD)
                .append(Component.text(player.getName(), NamedTextColor.YELLOW))
                .append(Component.text(" has discovered the ", NamedTextColor.GOLD))
                .append(Component.text(capitalize(trimKey) + " Armor Trim", NamedTextColor.WHITE)
                        .decorate(TextDecoration.BOLD))
                .append(Component.text("! It is now exclusive to them.", NamedTextColor.GOLD));
        Bukkit.broadcast(broadcast);
    }

    /**
     * 玩家决定将发现的修剪保持为独享
     */
    public void keepExclusive(Player player, String trimKey) {
        // Unlike discoverTrim, this method rewrites only the status and leaves the stored
        // discoverer fields untouched.
        dataManager.setTrimStatus(trimKey, "EXCLUSIVE");
        dataManager.saveData();
        String msg = configManager.getMessage("trim-kept").replace("%trim%", capitalize(trimKey));
        player.sendMessage(colorize(msg));

        // 广播 - 保留独享
        Component broadcast = Component.text("[SydaTec] ", NamedTextColor.GOLD)
                .append(Component.text(player.getName(), NamedTextColor.YELLOW))
                .append(Component.text(" has made the ", NamedTextColor.RED))
                .append(Component.text(capitalize(trimKey) + " Armor Trim", NamedTextColor.WHITE)
                        .decorate(TextDecoration.BOLD))
                .append(Component.text(" exclusive again!", NamedTextColor.RED));
        Bukkit.broadcast(broadcast);
    }

    /**
     * 释放修剪给公众
     */
    public void releaseToPublic(Player player, String trimKey) {
        // Only the status is changed here; this method does not touch the discoverer fields.
        dataManager.setTrimStatus(trimKey, "PUBLIC");
        dataManager.saveData();
        String msg = configManager.getMessage("trim-released").replace("%trim%", capitalize(trimKey));
        player.sendMessage(colorize(msg));

        // 广播 - 释放给公众
        Component broadcast = Component.text("[SydaTec] ", NamedTextColor.GOLD)
                .append(Component.text(player.getName(), NamedTextColor.YELLOW))
                .append(Component.text(" has released the ", NamedTextColor.GREEN))
                .append(Component.text(capitalize(trimKey) + " Armor Trim", NamedTextColor.WHITE)
                        .decorate(TextDecoration.BOLD))
                .append(Component.text(" to the public!", NamedTextColor.GREEN));
        Bukkit.broadcast(broadcast);
    }

    /**
     * 检查玩家背包中是否有修剪模板
     */
    public boolean playerHasTrimInInventory(Player player, String trimKey) {
        // Going through getTrimMaterial makes the key case-insensitive and returns false for
        // unknown keys instead of querying the inventory with null; contains(Material) matches any
        // stack of that type.
        Material mat = getTrimMaterial(trimKey);
        if (mat == null) return false;

        return player.getInventory().contains(mat);
    }

    /**
     * 获取修剪的状态
     */
    public String getTrimStatus(String trimKey) {
        return dataManager.getTrimStatus(trimKey);
    }

    /**
     * 获取发现/保留该修剪的玩家UUID
     */
    public String getTrimDiscovererUUID(String trimKey) {
        return dataManager.getTrimDiscovererUUID(trimKey);
    }

    /**
     * 获取发现/拥有该修剪的玩家名称
     */
    public String getTrimDiscovererName(String trimKey) {
        return dataManager.getTrimDiscovererName(trimKey);
    }

    /**
     * 检查修剪是否已被发现/保留
     */
    public boolean isDiscovered(String trimKey) {
        String status = getTrimStatus(trimKey);
        return !"UNDISCOVERED".equals(status);
    }

    /**
     * 检查修剪是否为独享
     */
    public boolean isExclusive(String trimKey) {
        // Exact, case-sensitive comparison with the stored status string, with the constant first
        // so that a null status yields false.
        return "EXCLUSIVE".equals(getTrimStatus(trimKey));
    }

    /**
     * 检查修剪是否已公开
     */
    public boolean isPublic(String trimKey) {
        return "PUBLIC".equals(getTrimStatus(trimKey));
    }

    /**
     * 检查玩家是否为修剪的发现者
     */
    public boolean isDiscoverer(Player player, String trimKey) {
        String uuid = getTrimDiscovererUUID(trimKey);
        // With no stored discoverer UUID, or an empty one, this returns false for every player.
        if (uuid == null || uuid.isEmpty()) return false;

        return uuid.equals(player.getUniqueId().toString());
    }

    /**
     * 将首字母大写
     */
    public static String capitalize(String str) {
        if (str == null || str.isEmpty()) return str;
        // Uppercases the first character and lowercases the rest, so "WAYFINDER" becomes
        // "Wayfinder"; null and empty input are returned unchanged.
        return str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase();
    }

    /**
     * 使用旧版颜色代码给消息着色
     */
    public static Component colorize(String msg) {
        // Parses legacy codes prefixed with &, so "&aReleased" yields green text, into an
        // Adventure component.
        return LegacyComponentSerializer.legacyAmpersand().deserialize(msg);
    }

    public Set<String> getAllTrimKeys() {
        // Returns the live key set of the shared static map in insertion order; removing from it
        // would remove entries from the table itself.
        return TRIM_MATERIALS.keySet();
    }

    /**
     * 内部记录：用于追踪丢弃的修剪模板
     */
    public record DropInfo(String trimKey, UUID dropperUUID, long timestamp) {
    }
}
