// Stand-in for the host's net.minecraft.world.damagesource.DamageSources: only the members that the mod calls.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;

/** Builds sources from the damage types held by the level's registries. */
public class DamageSources {
    private final Level level;

    public DamageSources(Level level) {
        this.level = level;
    }

    private DamageSource source(ResourceKey<DamageType> key, @Nullable Entity direct, @Nullable Entity causing) {
        return new DamageSource(level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(key), direct, causing);
    }

    public DamageSource m_269075_(Player player) {
        return source(DamageTypes.key("player_attack"), player, player);
    }

    public DamageSource m_269333_(LivingEntity mob) {
        return source(DamageTypes.key("mob_attack"), mob, mob);
    }

    public DamageSource m_269418_(AbstractArrow arrow, @Nullable Entity shooter) {
        return source(DamageTypes.key("arrow"), arrow, shooter);
    }

    /**
     * Builds a new source on each call, while the game returns one source made when the set is
     * built.
     */
    public DamageSource m_287172_() {
        return source(DamageTypes.f_286979_, null, null);
    }
}
