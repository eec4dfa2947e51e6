/*
 * Checks two behaviours with Epic Fight present: a clash sound played through the client's sound
 * manager is recorded under its own id, and items registered under other mods' namespaces get
 * weapon and armour stats. A static block registers the two items once per class load and adds a
 * listener that collects every ObviLinDamageEvent into HITS. hitOn searches that list for the
 * latest hit on a given zombie. Each test builds its own TestGame, but HITS is shared and never
 * cleared, so lookups filter by target.
 */
package com.obvilin.compat;

import static com.obvilin.TestGame.data;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obvilin.TestGame;
import com.obvilin.api.ObviLinDamageEvent;
import com.obvilin.combat.ArmorResponse;
import com.obvilin.combat.WeaponCategory;
import com.obvilin.config.ObviLinConfig;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import org.junit.jupiter.api.Test;

/** Job 81: EF Clash Blade installed keeps Epic Fight's clash sound; other mods' items get stats by namespace. */
class NamespaceAndClashBladeTest {
    /**
     * Filled only by the listener registered below and only ever appended to, so entries stay in
     * the order the events were posted.
     */
    static final List<ObviLinDamageEvent> HITS = new ArrayList<>();
    static final Item KATANA = new Item(new Item.Properties().m_41503_(400));
    /**
     * An ArmorItem for the chest slot, so the zombie in the second test can wear it; registered
     * under a namespace this mod knows only by name.
     */
    static final Item TITAN_CHESTPLATE = new ArmorItem(EquipmentSlot.CHEST, new Item.Properties().m_41503_(400));
    static {
        // Registered when the class loads, so every damage event posted on the Forge bus during
        // any test of this class lands in HITS.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, ObviLinDamageEvent.class, HITS::add);
        // Test data: a weapon and an armour piece of two mods this mod knows by namespace only.
        ((ForgeRegistry<Item>) ForgeRegistries.ITEMS).register(new ResourceLocation("samurai_dynasty", "katana"), KATANA);
        ((ForgeRegistry<Item>) ForgeRegistries.ITEMS).register(new ResourceLocation("dungeons_and_combat", "titan_chestplate"), TITAN_CHESTPLATE);
    }

    /**
     * A fresh game for each test, since JUnit builds one instance of the class per test method by
     * default.
     */
    final TestGame game = new TestGame();

    static ObviLinDamageEvent hitOn(Zombie zombie) {
        // A reduce that keeps its second argument returns the last match in list order, the most
        // recent hit on that zombie; orElseThrow fails the test if the zombie was never hit.
        return HITS.stream().filter(hit -> hit.getTarget() == zombie).reduce((first, last) -> last).orElseThrow();
    }

    @Test
    void job81_clashSoundHeardWithClashBlade() {
        List<SoundInstance> played = game.client.m_91106_().played;
        // Only sounds added after this index are compared, so anything played during setup is
        // ignored.
        int before = played.size();
        game.client.m_91106_().m_120367_(new SimpleSoundInstance(new ResourceLocation("epicfight", "entity.hit.clash"), 1.0F, 1.0F, 0, 65, 0));
        // Exactly one new sound must be recorded, and it must still carry the clash id rather than
        // some other sound.
        assertEquals(List.of("epicfight:entity.hit.clash"),
                played.subList(before, played.size()).stream().map(sound -> sound.m_7904_().toString()).toList());
    }

    @Test
    void job81_weaponAndArmourOfOtherModsGetStatsFromTheirNames() {
        ServerPlayer player = game.player(0, 64, 0);
        // Size variants are off only while the zombie spawns, so it gets no rolled size; the
        // restore in finally puts the old value back even if spawning throws.
        Runnable restore = TestGame.set(ObviLinConfig.ENABLE_SIZE_VARIANTS, false);
        Zombie zombie;
        try {
            zombie = game.zombie(0, 64, 2, 180);
        } finally {
            restore.run();
        }
        zombie.m_8061_(EquipmentSlot.CHEST, new ItemStack(TITAN_CHESTPLATE));
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(KATANA));
        player.m_146926_(15);
        game.tick(25);
        // Stamina is set to its maximum right before the attack, so the swing starts from a full
        // bar whatever the preceding 25 ticks spent.
        data(player).setStamina(data(player).getMaxStamina());
        player.m_5706_(zombie);
        // Epic Fight (installed here) lands the swing at its animation's contact.
        game.tick(10);
        ObviLinDamageEvent hit = hitOn(zombie);
        // KATANA is a plain Item with no weapon type of its own, so SWORD can only come from its
        // registry name; HARD comes from the chestplate the zombie wears.
        assertEquals(WeaponCategory.SWORD, hit.getWeaponCategory());
        assertEquals(ArmorResponse.HARD, hit.getArmorResponse());

        List<Component> tooltip = new ArrayList<>(List.of(Component.m_237113_("Titan Chestplate")));
        // The mod's tooltip listener appends to this mutable list; the assertion keeps the
        // original first line and expects exactly two added lines after it.
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(new ItemStack(TITAN_CHESTPLATE), null, tooltip));
        assertEquals(List.of("Titan Chestplate", "Defense: 15", "Weight: 7"), tooltip.stream().map(Component::getString).toList());
    }
}
