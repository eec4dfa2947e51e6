// Stand-in for TACZ's mod class (mod id tacz): nothing to register, its bullets post their events themselves.
package com.tacz.guns;

import net.minecraftforge.fml.common.Mod;

@Mod("tacz")
public class Tacz {
}
