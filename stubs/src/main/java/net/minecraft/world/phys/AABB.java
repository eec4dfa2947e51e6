// Stand-in for the host's net.minecraft.world.phys.AABB: only the members that the mod calls.
package net.minecraft.world.phys;

import java.util.Optional;

public class AABB {
    public final double f_82288_;
    public final double f_82289_;
    public final double f_82290_;
    public final double f_82291_;
    public final double f_82292_;
    public final double f_82293_;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.f_82288_ = Math.min(x1, x2);
        this.f_82289_ = Math.min(y1, y2);
        this.f_82290_ = Math.min(z1, z2);
        this.f_82291_ = Math.max(x1, x2);
        this.f_82292_ = Math.max(y1, y2);
        this.f_82293_ = Math.max(z1, z2);
    }

    public double m_82376_() {
        return f_82292_ - f_82289_;
    }

    public Vec3 m_82399_() {
        return new Vec3((f_82288_ + f_82291_) / 2.0D, (f_82289_ + f_82292_) / 2.0D, (f_82290_ + f_82293_) / 2.0D);
    }

    public AABB m_82400_(double amount) {
        return new AABB(f_82288_ - amount, f_82289_ - amount, f_82290_ - amount,
                f_82291_ + amount, f_82292_ + amount, f_82293_ + amount);
    }

    public AABB m_82386_(double x, double y, double z) {
        return new AABB(f_82288_ + x, f_82289_ + y, f_82290_ + z, f_82291_ + x, f_82292_ + y, f_82293_ + z);
    }

    public boolean m_82390_(Vec3 point) {
        return point.f_82479_ >= f_82288_ && point.f_82479_ < f_82291_ && point.f_82480_ >= f_82289_
                && point.f_82480_ < f_82292_ && point.f_82481_ >= f_82290_ && point.f_82481_ < f_82293_;
    }

    /** First point where the segment from..to enters the box (slab test), if any. */
    public Optional<Vec3> m_82371_(Vec3 from, Vec3 to) {
        double[] lo = {f_82288_, f_82289_, f_82290_};
        double[] hi = {f_82291_, f_82292_, f_82293_};
        double[] start = {from.f_82479_, from.f_82480_, from.f_82481_};
        double[] delta = {to.f_82479_ - from.f_82479_, to.f_82480_ - from.f_82480_, to.f_82481_ - from.f_82481_};
        // Because enter starts at 0, a segment that starts inside or on the box gets from itself
        // back here, while Minecraft's clip counts only faces crossed after the start and gives an
        // empty result then.
        double enter = 0.0D;
        double exit = 1.0D;
        for (int axis = 0; axis < 3; axis++) {
            if (Math.abs(delta[axis]) < 1.0E-7D) {
                if (start[axis] < lo[axis] || start[axis] > hi[axis]) {
                    return Optional.empty();
                }
                continue;
            }
            double t1 = (lo[axis] - start[axis]) / delta[axis];
            double t2 = (hi[axis] - start[axis]) / delta[axis];
            enter = Math.max(enter, Math.min(t1, t2));
            exit = Math.min(exit, Math.max(t1, t2));
            if (enter > exit) {
                return Optional.empty();
            }
        }
        return Optional.of(from.m_82549_(new Vec3(delta[0], delta[1], delta[2]).m_82490_(enter)));
    }
}
