/*
 * Carries the client's chosen body part back to the server, which starts treatment through the
 * medical item held in the named hand.
 */
package com.obvilin.network;

import com.obvilin.body.BodyPart;
import com.obvilin.item.MedicalItem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * 客户端选择肢体后回传给服务端，由服务端开始治疗。
 */
public record SelectMedicalBodyPartPacket(InteractionHand hand, int targetEntityId, BodyPart bodyPart) {

    /**
     * The write order of hand, target id and body part must match the read order in decode.
     */
    public static void encode(SelectMedicalBodyPartPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130068_(packet.hand());
        buffer.m_130130_(packet.targetEntityId());
        buffer.m_130068_(packet.bodyPart());
    }

    public static SelectMedicalBodyPartPacket decode(FriendlyByteBuf buffer) {
        return new SelectMedicalBodyPartPacket(buffer.m_130066_(InteractionHand.class), buffer.m_130242_(),
                buffer.m_130066_(BodyPart.class));
    }

    public static void handle(SelectMedicalBodyPartPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The sender is looked up inside the queued work, and the method returns early if there is
        // none.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }
            ItemStack stack = player.m_21120_(packet.hand());
            // Only proceeds when the item in the packet's hand is a MedicalItem; any other stack
            // is silently ignored. The target id and part are passed on as received.
            if (stack.m_41720_() instanceof MedicalItem medicalItem) {
                medicalItem.beginSelectedTreatment(player, packet.hand(), packet.targetEntityId(), packet.bodyPart());
            }
        });
        context.setPacketHandled(true);
    }
}
