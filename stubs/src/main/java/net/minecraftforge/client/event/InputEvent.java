// Stand-in for the host's net.minecraftforge.client.event.InputEvent: only the members that the mod calls.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public abstract class InputEvent extends Event {
    /** Posted when attack (button 0), use (1) or pick block (2) is triggered; cancelling stops it. */
    public static class InteractionKeyMappingTriggered extends InputEvent {
        private final int button;
        private boolean swingHand = true;

        public InteractionKeyMappingTriggered(int button) {
            this.button = button;
        }

        public boolean isAttack() {
            return button == 0;
        }

        public boolean isUseItem() {
            return button == 1;
        }

        public void setSwingHand(boolean swingHand) {
            this.swingHand = swingHand;
        }

        public boolean shouldSwingHand() {
            return swingHand;
        }
    }
}
