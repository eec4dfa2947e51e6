// Stand-in for EF Clash Blade's mod class (mod id efclash_blade): Iron & Blood only asks whether it is loaded.
package standin.efclash_blade;

import net.minecraftforge.fml.common.Mod;

@Mod("efclash_blade")
public class EfClashBlade {
}
