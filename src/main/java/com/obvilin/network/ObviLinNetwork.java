/*
 * Creates the mod's single network channel and registers every message type on it with sequential
 * ids. Both sides must report the same protocol string. Ids come from registration order, so
 * reordering, inserting or removing a registration changes the wire ids of the messages after it,
 * and peers built from a different list will misread packets.
 */
package com.obvilin.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class ObviLinNetwork {
    /**
     * Compared for exact equality by both the client and server acceptance checks, so changing it
     * makes sides with different values refuse each other.
     */
    private static final String PROTOCOL_VERSION = "18";

    /**
     * Built in the static initializer when the class first loads, so the channel exists before
     * register is called.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("iron_and_blood", "main"),
            () -> PROTOCOL_VERSION,
            version -> PROTOCOL_VERSION.equals(version),
            version -> PROTOCOL_VERSION.equals(version));

    private ObviLinNetwork() {
    }

    /**
     * Registers 14 message types with ids 0 through 13, pairing each class with its encoder,
     * decoder and handler.
     */
    public static void register() {
        int id = 0;
        // id++ hands out the current value and then increments, so VariantSyncPacket gets 0 and
        // StaminaSyncPacket gets 1.
        CHANNEL.registerMessage(id++, VariantSyncPacket.class, VariantSyncPacket::encode, VariantSyncPacket::decode, VariantSyncPacket::handle);
        CHANNEL.registerMessage(id++, StaminaSyncPacket.class, StaminaSyncPacket::encode, StaminaSyncPacket::decode, StaminaSyncPacket::handle);
        CHANNEL.registerMessage(id++, StartHemostasisPacket.class, StartHemostasisPacket::encode, StartHemostasisPacket::decode, StartHemostasisPacket::handle);
        CHANNEL.registerMessage(id++, StopAttackSoundPacket.class, StopAttackSoundPacket::encode, StopAttackSoundPacket::decode, StopAttackSoundPacket::handle);
        CHANNEL.registerMessage(id++, CombatFeedbackPacket.class, CombatFeedbackPacket::encode, CombatFeedbackPacket::decode, CombatFeedbackPacket::handle);
        CHANNEL.registerMessage(id++, BloodScreenSplashPacket.class, BloodScreenSplashPacket::encode, BloodScreenSplashPacket::decode, BloodScreenSplashPacket::handle);
        // By position, AttackLockPacket gets id 6, so moving this line changes its id.
        CHANNEL.registerMessage(id++, AttackLockPacket.class, AttackLockPacket::encode, AttackLockPacket::decode, AttackLockPacket::handle);
        CHANNEL.registerMessage(id++, OpenBodyTreatmentScreenPacket.class, OpenBodyTreatmentScreenPacket::encode, OpenBodyTreatmentScreenPacket::decode, OpenBodyTreatmentScreenPacket::handle);
        CHANNEL.registerMessage(id++, RequestBodyStatusScreenPacket.class, RequestBodyStatusScreenPacket::encode, RequestBodyStatusScreenPacket::decode, RequestBodyStatusScreenPacket::handle);
        CHANNEL.registerMessage(id++, SelectMedicalBodyPartPacket.class, SelectMedicalBodyPartPacket::encode, SelectMedicalBodyPartPacket::decode, SelectMedicalBodyPartPacket::handle);
        CHANNEL.registerMessage(id++, MobAttackAnimationLockPacket.class, MobAttackAnimationLockPacket::encode,
                MobAttackAnimationLockPacket::decode, MobAttackAnimationLockPacket::handle);
        CHANNEL.registerMessage(id++, StartBloodWipePacket.class, StartBloodWipePacket::encode,
                StartBloodWipePacket::decode, StartBloodWipePacket::handle);
        CHANNEL.registerMessage(id++, BloodWipeAnimationPacket.class, BloodWipeAnimationPacket::encode,
                BloodWipeAnimationPacket::decode, BloodWipeAnimationPacket::handle);
        // The last registration takes the final id without incrementing, giving 13 for
        // CameraShakePacket.
        CHANNEL.registerMessage(id, CameraShakePacket.class, CameraShakePacket::encode,
                CameraShakePacket::decode, CameraShakePacket::handle);
    }
}
