/*
 * Builds a snapshot of a living entity's whole-body injury state on the server, sends it over the
 * Forge channel, and hands it to the client screen handler. Two factories fill the record: one for
 * choosing a treatment with a held medical item, and one for a read-only status view. encode and
 * decode must keep the same field order, including the per-part loop. handle runs the client
 * handler on the main thread, and only on the client dist.
 */
package com.obvilin.network;

import com.obvilin.body.BodyDamageManager;
import com.obvilin.body.BodyPart;
import com.obvilin.body.BodyPartState;
import com.obvilin.body.DressingState;
import com.obvilin.body.DressingType;
import com.obvilin.body.MedicalTreatmentType;
import com.obvilin.stamina.IObviLinData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * 把全身伤势快照同步到客户端，界面使用这个快照显示伤势。
 */
public record OpenBodyTreatmentScreenPacket(
        boolean statusOnly,
        InteractionHand hand,
        int targetEntityId,
        String targetName,
        String itemName,
        MedicalTreatmentType treatmentType,
        double maxStamina,
        int shakenLevel,
        int woundedLevel,
        int bleedingLevel,
        boolean broken,
        boolean exposed,
        double systemicBloodLossHp,
        double systemicShockHp,
        List<PartSnapshot> parts) {

    /**
     * 创建界面需要的肢体快照。
     */
    public static OpenBodyTreatmentScreenPacket create(
            InteractionHand hand,
            LivingEntity target,
            ItemStack medicalStack,
            MedicalTreatmentType treatmentType,
            IObviLinData data) {
        // Runs before any part state is read, so the max-health values copied into the snapshots
        // are the ones after this refresh.
        BodyDamageManager.refreshPartMaxHealth(target, data);
        // One snapshot per BodyPart constant, in declaration order; the list capacity matches that
        // count.
        List<PartSnapshot> snapshots = new ArrayList<>(BodyPart.values().length);
        for (BodyPart part : BodyPart.values()) {
            BodyPartState state = data.getBodyPartState(part);
            DressingState dressing = state.getDressing();
            // canTreat is decided here on the server for each part and this treatment type, and
            // hasUsefulPart later reads only this flag.
            snapshots.add(new PartSnapshot(
                    part,
                    state.getDamageHp(),
                    state.getMaxHealthHp(),
                    state.getInjuryPercent(),
                    state.getLocalBleeding(),
                    state.isDisabled(),
                    dressing.getDressingType(),
                    dressing.getBloodSaturation(),
                    dressing.isDirty(),
                    dressing.getEffectiveness(),
                    dressing.getRemainingTicks(),
                    BodyDamageManager.canTreatPart(data, part, treatmentType)));
        }
        // statusOnly is false and shakenLevel is always sent as 0; the parts list is copied into
        // an unmodifiable list, so the packet's list cannot change after creation.
        return new OpenBodyTreatmentScreenPacket(false, hand, target.m_19879_(), target.m_5446_().getString(),
                medicalStack.m_41786_().getString(), treatmentType, data.getMaxStamina(), 0,
                data.getWoundedLevel(), data.getBleedingLevel(), data.isBroken(), data.isExposed(),
                data.getSystemicBloodLossHp(), data.getSystemicShockHp(), List.copyOf(snapshots));
    }

    /**
     * Builds the read-only variant: statusOnly is true, and the hand, the empty item name and the
     * LINEN type are fixed values. Every part's canTreat is false, so hasUsefulPart always returns
     * false for these packets.
     */
    public static OpenBodyTreatmentScreenPacket createStatus(LivingEntity target, IObviLinData data) {
        BodyDamageManager.refreshPartMaxHealth(target, data);
        List<PartSnapshot> snapshots = new ArrayList<>(BodyPart.values().length);
        for (BodyPart part : BodyPart.values()) {
            BodyPartState state = data.getBodyPartState(part);
            DressingState dressing = state.getDressing();
            snapshots.add(new PartSnapshot(
                    part,
                    state.getDamageHp(),
                    state.getMaxHealthHp(),
                    state.getInjuryPercent(),
                    state.getLocalBleeding(),
                    state.isDisabled(),
                    dressing.getDressingType(),
                    dressing.getBloodSaturation(),
                    dressing.isDirty(),
                    dressing.getEffectiveness(),
                    dressing.getRemainingTicks(),
                    false));
        }
        return new OpenBodyTreatmentScreenPacket(true, InteractionHand.MAIN_HAND, target.m_19879_(),
                target.m_5446_().getString(), "", MedicalTreatmentType.LINEN,
                data.getMaxStamina(), 0, data.getWoundedLevel(), data.getBleedingLevel(), data.isBroken(), data.isExposed(),
                data.getSystemicBloodLossHp(), data.getSystemicShockHp(), List.copyOf(snapshots));
    }

    /**
     * True when at least one part snapshot carries canTreat; an empty parts list gives false.
     */
    public boolean hasUsefulPart() {
        return this.parts.stream().anyMatch(PartSnapshot::canTreat);
    }

    /**
     * A part counts as injured when it has any damage or bleeding above 0.001. For example, damage
     * 0 with bleeding 0.0005 does not count, and an empty list gives false.
     */
    public boolean hasAnyInjury() {
        return this.parts.stream().anyMatch(part -> part.damageHp() > 0.0D || part.localBleeding() > 0.001D);
    }

    /**
     * Field order here is the wire format: decode reads the same fields in the same order, so
     * adding or moving a field means changing both methods together.
     */
    public static void encode(OpenBodyTreatmentScreenPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.statusOnly());
        buffer.m_130068_(packet.hand());
        buffer.m_130130_(packet.targetEntityId());
        // Both strings use the same bound of 128 that decode passes when reading them back.
        buffer.m_130072_(packet.targetName(), 128);
        buffer.m_130072_(packet.itemName(), 128);
        buffer.m_130068_(packet.treatmentType()); // 记录本次治疗类型。
        buffer.writeDouble(packet.maxStamina());
        buffer.m_130130_(packet.shakenLevel());
        buffer.m_130130_(packet.woundedLevel());
        buffer.m_130130_(packet.bleedingLevel());
        buffer.writeBoolean(packet.broken());
        buffer.writeBoolean(packet.exposed());
        buffer.writeDouble(packet.systemicBloodLossHp());
        buffer.writeDouble(packet.systemicShockHp());
        // The part count goes first so decode knows how many per-part blocks follow.
        buffer.m_130130_(packet.parts().size());
        for (PartSnapshot part : packet.parts()) {
            buffer.m_130068_(part.bodyPart());
            buffer.writeDouble(part.damageHp());
            buffer.writeDouble(part.maxHealthHp());
            buffer.writeDouble(part.injuryPercent());
            buffer.writeDouble(part.localBleeding());
            buffer.writeBoolean(part.disabled());
            buffer.m_130068_(part.dressingType());
            buffer.writeDouble(part.bloodSaturation());
            buffer.writeBoolean(part.dirty());
            buffer.writeDouble(part.effectiveness());
            // Negative remaining ticks are sent as 0, so a value of -5 arrives on the client as 0.
            buffer.m_130130_(Math.max(0, part.remainingTicks()));
            buffer.writeBoolean(part.canTreat());
        }
    }

    /**
     * Reads in exactly the order encode writes; a mismatch would shift every later field.
     */
    public static OpenBodyTreatmentScreenPacket decode(FriendlyByteBuf buffer) {
        boolean statusOnly = buffer.readBoolean();
        InteractionHand hand = buffer.m_130066_(InteractionHand.class);
        int targetEntityId = buffer.m_130242_();
        String targetName = buffer.m_130136_(128);
        String itemName = buffer.m_130136_(128);
        MedicalTreatmentType treatmentType = buffer.m_130066_(MedicalTreatmentType.class);
        double maxStamina = buffer.readDouble();
        int shakenLevel = buffer.m_130242_();
        int woundedLevel = buffer.m_130242_();
        int bleedingLevel = buffer.m_130242_();
        boolean broken = buffer.readBoolean();
        boolean exposed = buffer.readBoolean();
        double systemicBloodLossHp = buffer.readDouble();
        double systemicShockHp = buffer.readDouble();
        // A negative count becomes 0, and a count above the number of BodyPart constants is cut to
        // that number, so the list never grows past what create produces; for example, -3 gives 0.
        int count = Math.min(BodyPart.values().length, Math.max(0, buffer.m_130242_()));
        List<PartSnapshot> parts = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // Java evaluates these constructor arguments left to right, which matches the per-part
            // write order in encode.
            parts.add(new PartSnapshot(
                    buffer.m_130066_(BodyPart.class),
                    buffer.readDouble(),
                    buffer.readDouble(),
                    buffer.readDouble(),
                    buffer.readDouble(),
                    buffer.readBoolean(),
                    buffer.m_130066_(DressingType.class),
                    buffer.readDouble(),
                    buffer.readBoolean(),
                    buffer.readDouble(),
                    buffer.m_130242_(),
                    buffer.readBoolean()));
        }
        return new OpenBodyTreatmentScreenPacket(statusOnly, hand, targetEntityId, targetName, itemName, treatmentType, maxStamina,
                shakenLevel, woundedLevel, bleedingLevel, broken, exposed,
                systemicBloodLossHp, systemicShockHp, List.copyOf(parts));
    }

    /**
     * Marks the packet handled at once and defers the work to the main thread; the screen handler
     * only runs on the client dist, so a dedicated server does nothing here.
     */
    public static void handle(OpenBodyTreatmentScreenPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientBodyTreatmentScreenHandler.handle(packet)));
        context.setPacketHandled(true);
    }

    /**
     * Per-part copy of the damage, bleeding and dressing values taken when the packet is created;
     * canTreat is filled by create and is false in createStatus.
     */
    public record PartSnapshot(
            BodyPart bodyPart,
            double damageHp,
            double maxHealthHp,
            double injuryPercent,
            double localBleeding,
            boolean disabled,
            DressingType dressingType,
            double bloodSaturation,
            boolean dirty,
            double effectiveness,
            int remainingTicks,
            boolean canTreat) {
    }
}
