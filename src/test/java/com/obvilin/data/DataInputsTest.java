/*
 * Exercises the mod's data inputs through the host events it listens to: a COMMON config reload on
 * the mod bus, the datapack reload listeners gathered by AddReloadListenerEvent, and a user
 * entity_stats.json under the config directory. Results are read back through the mod's inspect
 * commands and through the max health of spawned mobs, which is compared against curved(). Ogre is
 * a Zombie and Boss a plain Mob, both with types under the tworld namespace so the test datapack
 * files can match them. Tests that change config or files undo the change in finally and reload
 * again.
 */
package com.obvilin.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvilin.ObviLinMod;
import com.obvilin.TestGame;
import com.obvilin.config.ObviLinConfig;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.Test;

/** Config reloads, datapack files (src/test/resources/data/tworld) and the user entity_stats.json. */
class DataInputsTest {
    /**
     * The tworld ids are what the datapack files under test resources refer to.
     */
    private static final EntityType<Ogre> OGRE = new EntityType<>(new ResourceLocation("tworld", "ogre"), new EntityDimensions(0.6F, 1.95F));
    private static final EntityType<Boss> BOSS = new EntityType<>(new ResourceLocation("tworld", "boss"), new EntityDimensions(2.0F, 3.0F));

    private final TestGame game = new TestGame();

    private static final class Ogre extends Zombie {
        Ogre(Level level) {
            super(OGRE, level);
        }
    }

    private static final class Boss extends Mob {
        Boss(Level level) {
            super(BOSS, level);
        }
    }

    /** The default creature health curve: threshold 20, exponent 0.65. */
    private static double curved(double maxHealth) {
        // For example, 60 gives 20 * 3^0.65 ≈ 40.9, 40 gives ≈ 31.4, and 300 gives ≈ 116.3.
        return 20.0 * Math.pow(maxHealth / 20.0, 0.65);
    }

    /**
     * Both inspect tests read these two items, which the test datapack and the config lines give
     * overrides.
     */
    private ServerPlayer playerWithHoeAndTurtleHelmet() {
        ServerPlayer player = game.player(0.5, 64, 0.5);
        player.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42397_));
        player.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42354_));
        return player;
    }

    @Test
    void job4ConfigReloadRewritesOldDefaultsAndReparsesOverrideLists() throws Exception {
        ServerPlayer player = playerWithHoeAndTurtleHelmet();
        // Values set before the reload: 16 and the 0.5 / 0.5 weight pair are rewritten to new
        // values by it, while the quality minimum set alone is kept.
        ObviLinConfig.DODGE_STAMINA_COST.set(16.0);
        ObviLinConfig.HIT_WEIGHT_PENETRATION.set(0.5);
        ObviLinConfig.HIT_WEIGHT_LETHALITY.set(0.5);
        ObviLinConfig.STAMINA_LETHALITY_QUALITY_MIN.set(0.70);
        // The first line names an unknown item and must be skipped; the second gives
        // minecraft:netherite_hoe lethality 3.0, penetration 1.0 and category axe, which inspect
        // reports below.
        ObviLinConfig.WEAPON_DAMAGE_OVERRIDES.set(List.of("no_such:item|1|1", "minecraft:netherite_hoe|3.0|1.0|category=axe"));
        // Two lines for the same helmet: the checks below expect defense 12 with a SOFT response,
        // not -4.
        ObviLinConfig.ARMOR_DEFENSE_OVERRIDES.set(List.of("minecraft:turtle_helmet|12|response=soft", "minecraft:turtle_helmet|-4"));
        try {
            reloadConfig();
            assertEquals(20.0, ObviLinConfig.DODGE_STAMINA_COST.get());
            assertEquals(0.30, ObviLinConfig.HIT_WEIGHT_PENETRATION.get());
            assertEquals(0.70, ObviLinConfig.HIT_WEIGHT_LETHALITY.get());
            assertEquals(0.70, ObviLinConfig.STAMINA_LETHALITY_QUALITY_MIN.get(), "a group changed in part is kept");
            String file = Files.readString(FMLPaths.CONFIGDIR.get().resolve(ObviLinMod.MOD_ID + "-common.toml"));
            // The rewritten value must also be written back to the common TOML file, not only held
            // in memory.
            assertTrue(file.contains("dodge_stamina_cost = 20.0"), "saved");

            // The config line beats the datapack file for the same item; bad lines are skipped.
            List<String> hand = game.command(player, "obvilin inspect hand");
            // source=TOML shows the config line won over the datapack weapon_stats entry for the
            // same item.
            assertTrue(hand.containsAll(List.of("  source=TOML weapon_damage_overrides", "  category=AXE, material=NETHERITE")), hand.toString());
            assertTrue(hand.stream().anyMatch(line -> line.startsWith("  lethality=3.00 (3.00 base), penetration=1.00")), hand.toString());
            List<String> armor = game.command(player, "obvilin inspect armor");
            assertTrue(armor.contains("  source=datapack/config defense profile + fallback weight, response=SOFT"), armor.toString());
            assertTrue(armor.stream().anyMatch(line -> line.contains("defense=12.00 (12.00 base)")), armor.toString());
        } finally {
            // Every value touched is reset to its default and both lists are emptied, then
            // reloaded, so later tests see default config.
            for (var value : List.of(ObviLinConfig.DODGE_STAMINA_COST, ObviLinConfig.HIT_WEIGHT_PENETRATION,
                    ObviLinConfig.HIT_WEIGHT_LETHALITY, ObviLinConfig.STAMINA_LETHALITY_QUALITY_MIN)) {
                value.set(value.getDefault());
            }
            ObviLinConfig.WEAPON_DAMAGE_OVERRIDES.set(List.of());
            ObviLinConfig.ARMOR_DEFENSE_OVERRIDES.set(List.of());
            reloadConfig();
        }
        // With the list empty after the reload, the datapack source returns, which shows the lists
        // are parsed again on each reload.
        assertTrue(game.command(player, "obvilin inspect hand").contains("  source=datapack weapon_stats override"), "lists reparsed");
    }

    @Test
    void job71ReloadListenersApplyDatapackFiles() {
        ServerPlayer player = playerWithHoeAndTurtleHelmet();
        List<String> hand = game.command(player, "obvilin inspect hand");
        // With no config lines, the datapack file supplies DAGGER, lethality 7.50 and penetration
        // 2.50.
        assertTrue(hand.containsAll(List.of("  source=datapack weapon_stats override", "  category=DAGGER, material=NETHERITE")), hand.toString());
        assertTrue(hand.stream().anyMatch(line -> line.startsWith("  lethality=7.50 (7.50 base), penetration=2.50")), hand.toString());
        List<String> armor = game.command(player, "obvilin inspect armor");
        assertTrue(armor.contains("  source=datapack/config armor profile, response=MAIL"), armor.toString());
        assertTrue(armor.stream().anyMatch(line -> line.contains("defense=9.00 (9.00 base), weight=3.00")), armor.toString());

        // entity_stats and equipment_pools by entity tag (broken.json, loaded first, is skipped); boss_profiles max health.
        Ogre ogre = new Ogre(game.level);
        assertTrue(ogre.spawn(MobSpawnType.EVENT));
        // 60 is the datapack's max health for the ogre's tag, curved to about 40.9.
        assertEquals(curved(60.0), ogre.m_21233_(), 1e-3);
        assertTrue(ogre.m_6844_(EquipmentSlot.HEAD).m_150930_(Items.f_42476_));
        assertTrue(ogre.m_6844_(EquipmentSlot.MAINHAND).m_150930_(Items.f_42434_));
        // The pool matched by tag leaves the chest empty.
        assertTrue(ogre.m_6844_(EquipmentSlot.CHEST).m_41619_());
        Boss boss = new Boss(game.level);
        game.level.m_7967_(boss);
        // The boss is added without spawn(), yet it still gets 300 from boss_profiles, curved to
        // about 116.3.
        assertEquals(curved(300.0), boss.m_21233_(), 1e-3);
    }

    @Test
    void job72UserEntityStatsFileMergedOnReload() throws Exception {
        Path file = FMLPaths.CONFIGDIR.get().resolve("iron_and_blood").resolve("entity_stats.json");
        Files.createDirectories(file.getParent());
        // The user file sets 40 for the ogre, which must override the datapack's 60 once reloaded.
        Files.writeString(file, "{\"entries\": [{\"entity\": \"tworld:ogre\", \"max_health\": 40}]}");
        try {
            reloadData();
            Ogre ogre = new Ogre(game.level);
            game.level.m_7967_(ogre);
            // 40 curves to about 31.4.
            assertEquals(curved(40.0), ogre.m_21233_(), 1e-3, "the user value beats the datapack's 60");
        } finally {
            // Deleting the file and reloading brings back the datapack value for later tests.
            Files.delete(file);
            reloadData();
        }
    }

    /** The host's config reload: the COMMON config's event on the mod bus. */
    private static void reloadConfig() {
        FMLJavaModLoadingContext.get().getModEventBus()
                .post(new ModConfigEvent.Loading(new ModConfig(ModConfig.Type.COMMON, ObviLinConfig.SPEC, ObviLinMod.MOD_ID)));
    }

    /** The host's /reload: the reload listeners are collected again and run against the classpath. */
    private static void reloadData() {
        AddReloadListenerEvent reload = new AddReloadListenerEvent();
        MinecraftForge.EVENT_BUS.post(reload);
        // Posting only collects the listeners; each one is then run at once against the classpath
        // resources that hold the test datapack.
        reload.getListeners().forEach(listener -> listener.reloadNow(ResourceManager.CLASSPATH));
    }
}
