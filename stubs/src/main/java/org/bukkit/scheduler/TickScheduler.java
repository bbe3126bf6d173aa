// Stand-in for the Paper API (not the real Paper): a scheduler driven by tick(). A task runs at the earliest on the
// next tick; an async one runs on a worker thread, and the tick waits for it so a run stays in order.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

public class TickScheduler implements BukkitScheduler {
    private final Server server;
    private final List<Task> pending = new ArrayList<>();
    private final ExecutorService async = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Scheduler async worker");
        thread.setDaemon(true);
        return thread;
    });
    private long currentTick;
    private int nextId = 1;

    public TickScheduler(Server server) {
        this.server = server;
    }

    private final class Task implements BukkitTask {
        final int id;
        final Plugin owner;
        final Runnable body;
        final boolean sync;
        final long dueTick;
        volatile boolean cancelled;

        Task(Plugin owner, Runnable body, boolean sync, long dueTick) {
            this.id = nextId++;
            this.owner = owner;
            this.body = body;
            this.sync = sync;
            this.dueTick = dueTick;
        }

        void run() {
            try {
                body.run();
            } catch (Throwable t) {
                server.getLogger().log(Level.WARNING, "Plugin " + owner.getName() + " generated an exception while executing task " + id, t);
            }
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public Plugin getOwner() {
            return owner;
        }

        @Override
        public boolean isSync() {
            return sync;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    private synchronized BukkitTask schedule(Plugin plugin, Runnable body, boolean sync, long delay) {
        // Paper throws IllegalPluginAccessException here rather than IllegalStateException.
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled");
        Task task = new Task(plugin, body, sync, currentTick + Math.max(1, delay));
        pending.add(task);
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, true, 0);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, true, delay);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return schedule(plugin, task, false, 0);
    }

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, false, delay);
    }

    @Override
    public synchronized void cancelTasks(Plugin plugin) {
        // Only drops pending tasks, so their isCancelled stays false; Paper marks each one
        // cancelled.
        pending.removeIf(task -> task.owner == plugin);
    }

    public synchronized long getCurrentTick() {
        return currentTick;
    }

    /** Runs one tick: the due tasks in the order they were scheduled. */
    public void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            for (Task task : new ArrayList<>(pending)) {
                if (task.dueTick <= currentTick) {
                    pending.remove(task);
                    if (!task.cancelled) due.add(task);
                }
            }
        }
        List<Future<?>> running = new ArrayList<>();
        for (Task task : due) {
            if (task.sync) {
                task.run();
            } else {
                running.add(async.submit(task::run));
            }
        }
        for (Future<?> future : running) {
            try {
                future.get();
            } catch (Exception e) {
                server.getLogger().log(Level.WARNING, "Async task failed", e);
            }
        }
    }
}
