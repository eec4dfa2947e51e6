// Stand-in for the host's net.minecraftforge.fml.config.ModConfig: only the members that the mod calls.
package net.minecraftforge.fml.config;

import java.nio.file.Path;
import java.util.Locale;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.loading.FMLPaths;

/** A registered config: its spec and its file, config/<modid>-<type>.toml. */
public class ModConfig {
    public enum Type {
        COMMON, CLIENT, SERVER
    }

    private final ForgeConfigSpec spec;
    private final String fileName;
    private final String modId;

    public ModConfig(Type type, ForgeConfigSpec spec, String modId) {
        this.spec = spec;
        this.modId = modId;
        this.fileName = modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml";
    }

    public ForgeConfigSpec getSpec() {
        return spec;
    }

    /** Host: the id of the mod that registered it. */
    public String getModId() {
        return modId;
    }

    public void save() {
        spec.save();
    }

    /** Host: reads (or creates) the file into the spec's values. */
    public void load() {
        Path file = FMLPaths.CONFIGDIR.get().resolve(fileName);
        spec.load(file);
    }
}
