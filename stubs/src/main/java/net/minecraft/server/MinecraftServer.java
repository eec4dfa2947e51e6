// Stand-in for the host's net.minecraft.server.MinecraftServer: only the members that the mod calls.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.Executor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

/** The integrated server: one level, its player list and the queue of tasks run on its thread. */
public class MinecraftServer implements Executor {
    private final ServerLevel overworld = new ServerLevel(this);
    private final PlayerList playerList = new PlayerList(this);
    private final Deque<Runnable> tasks = new ArrayDeque<>();

    /** overworld */
    public ServerLevel m_129783_() { return overworld; }

    /** getPlayerList */
    public PlayerList m_6846_() { return playerList; }

    /** Queues the task for the server thread. */
    @Override public void execute(Runnable task) { tasks.add(task); }

    /** Host side: runs the queued tasks (those queued meanwhile too). */
    public void runPendingTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }
}
