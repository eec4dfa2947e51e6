// Stand-in for the host's net.minecraft.util.profiling.ProfilerFiller: only the members that the mod calls.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    /** EMPTY: a profiler that records nothing. */
    ProfilerFiller f_18554_ = new ProfilerFiller() { };
}
