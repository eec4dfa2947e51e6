// Stand-in for the host's net.minecraftforge.fml.loading.FMLPaths: only the members that the mod calls.
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** GAMEDIR is the system property standin.gameDir, else ./run; CONFIGDIR is its config folder. */
public enum FMLPaths {
    GAMEDIR, CONFIGDIR;

    public Path get() {
        Path game = Paths.get(System.getProperty("standin.gameDir", "run")).toAbsolutePath().normalize();
        Path path = this == GAMEDIR ? game : game.resolve("config");
        try {
            return Files.createDirectories(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
