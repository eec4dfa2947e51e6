// Stand-in for Epic Fight × Paraglider's @Mod class (mod id epicfightparaglidercompat): its mod id only.
package standin.epicfightparaglidercompat;

import net.minecraftforge.fml.common.Mod;

@Mod("epicfightparaglidercompat")
public class EpicFightParagliderCompatMod {
}
