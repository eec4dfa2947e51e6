// Stand-in for the host's net.minecraft.world.damagesource.DamageSource: only the members that the mod calls.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Holder<DamageType> type;
    @Nullable
    private final Entity directEntity;
    @Nullable
    private final Entity causingEntity;

    public DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(Holder<DamageType> type) {
        this(type, null, null);
    }

    @Nullable
    public Entity m_7639_() {
        return causingEntity;
    }

    @Nullable
    public Entity m_7640_() {
        return directEntity;
    }

    public Holder<DamageType> m_269150_() {
        return type;
    }

    public boolean m_276093_(ResourceKey<DamageType> key) {
        return type.m_203543_().map(key::equals).orElse(false);
    }

    /**
     * Checks the key's location against the stub's tag files, while the game asks the holder's
     * bound tags.
     */
    public boolean m_269533_(TagKey<DamageType> tag) {
        return type.m_203543_().map(key -> tag.contains(key.m_135782_())).orElse(false);
    }

    @Override
    public String toString() {
        return "DamageSource (" + type.m_203543_().map(Object::toString).orElse("?") + ")";
    }
}
