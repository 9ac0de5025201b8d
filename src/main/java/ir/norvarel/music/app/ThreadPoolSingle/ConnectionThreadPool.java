package ir.norvarel.music.app.ThreadPoolSingle;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The one pool that screens hand their loading work to. Tasks post their own UI work back; the
 * threads are daemons, so a pending task never keeps the process alive.
 */
public class ConnectionThreadPool {

    private static final ConnectionThreadPool instance = new ConnectionThreadPool();

    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "ConnectionThreadPool");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static ConnectionThreadPool getInstance() {
        return instance;
    }

    public void AddTask(Runnable task) {
        executor.execute(task);
    }
}
