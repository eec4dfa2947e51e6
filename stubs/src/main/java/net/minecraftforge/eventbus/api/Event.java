// Stand-in for the host's net.minecraftforge.eventbus.api.Event: only the members that the mod calls.
package net.minecraftforge.eventbus.api;

/** Base of every event: a cancel flag and a result. Every stand-in event may be cancelled. */
public class Event {
    public enum Result {
        DENY, DEFAULT, ALLOW
    }

    private boolean canceled;
    private Result result = Result.DEFAULT;

    public boolean isCancelable() {
        return true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean cancel) {
        canceled = cancel;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result value) {
        result = value;
    }
}
