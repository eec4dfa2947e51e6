package com.obvilin.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvilin.ObviLinMod;
import com.obvilin.TestGame;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.StandInModLoader;
import org.junit.jupiter.api.Test;

/** With Thirst Was Taken and Legendary Survival Overhaul installed: the stamina row and the start-up warning. */
class SurvivalThirstTest {
    @Test
    void job79_staminaSitsDirectlyAboveThirstWasTakensBarAndLsoWarns() throws Exception {
        new TestGame();
        List<ResourceLocation> order = StandInModLoader.guiOverlays.order;
        assertEquals(order.indexOf(new ResourceLocation("thirst", "thirst_level")) + 1,
                order.indexOf(new ResourceLocation(ObviLinMod.MOD_ID, "stamina")));
        assertTrue(order.contains(new ResourceLocation("legendarysurvivaloverhaul", "thirst")));
        // The log of this run's start (set for these tests' JVM in pom.xml).
        String log = Files.readString(Path.of(System.getProperty("org.slf4j.simpleLogger.logFile")));
        assertTrue(log.contains("WARN com.obvilin.ObviLinMod - Legendary Survival Overhaul detected."), log);
    }
}
