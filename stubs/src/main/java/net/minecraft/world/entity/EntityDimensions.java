// Stand-in for the host's net.minecraft.world.entity.EntityDimensions: only the members that the mod calls.
package net.minecraft.world.entity;

public class EntityDimensions {
    public final float f_20377_;
    public final float f_20378_;

    public EntityDimensions(float width, float height) {
        this.f_20377_ = width;
        this.f_20378_ = height;
    }

    public EntityDimensions m_20388_(float factor) {
        return new EntityDimensions(f_20377_ * factor, f_20378_ * factor);
    }

    @Override
    public String toString() {
        return "EntityDimensions w=" + f_20377_ + ", h=" + f_20378_;
    }
}
