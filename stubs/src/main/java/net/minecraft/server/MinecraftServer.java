// Stand-in for the host's net.minecraft.server.MinecraftServer: only the members that the mod calls.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.Executor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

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

    /**
     * Host side: one server tick as the game runs it: ServerTickEvent START, the level's tick
     * (LevelTickEvent around time and entity ticks), ServerTickEvent END, then the queued tasks.
     */
    public void tickServer() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, overworld));
        overworld.tickTime();
        overworld.entities().forEach(Entity::m_8119_);
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, overworld));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
        runPendingTasks();
    }

    /** Host side: runs the queued tasks (those queued meanwhile too). */
    public void runPendingTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }
}
