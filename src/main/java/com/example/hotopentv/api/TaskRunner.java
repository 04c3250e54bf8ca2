package com.example.hotopentv.api;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one executor every HotOpenTV call runs on. After shutDown it takes no more work.
 */
public class TaskRunner {
    private static TaskRunner instance;

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized TaskRunner getInstance() {
        if (instance == null) instance = new TaskRunner();
        return instance;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public void shutDown() {
        executor.shutdown();
    }
}
