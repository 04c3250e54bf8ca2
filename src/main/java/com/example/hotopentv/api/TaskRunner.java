package com.example.hotopentv.api;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one executor every HotOpenTV call runs on. After shutDown it takes no more work; the next
 * getInstance starts a new runner (the screens shut it down when they close, others use it later).
 */
public class TaskRunner {
    private static TaskRunner instance;

    // One call at a time: the sessions keep each call's state (reset/response) in their fields.
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized TaskRunner getInstance() {
        if (instance == null) instance = new TaskRunner();
        return instance;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public void shutDown() {
        executor.shutdown();
        synchronized (TaskRunner.class) {
            if (instance == this) instance = null;
        }
    }
}
