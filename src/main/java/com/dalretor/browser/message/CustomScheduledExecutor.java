package com.dalretor.browser.message;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * A one-thread executor whose thread carries the given name. The thread is a daemon and ends when
 * idle, since callers drop executors without shutting them down.
 */
public class CustomScheduledExecutor extends ScheduledThreadPoolExecutor {

    public CustomScheduledExecutor(final String name) {
        super(1, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, name);
                thread.setDaemon(true);
                return thread;
            }
        });
        setKeepAliveTime(10, TimeUnit.SECONDS);
        allowCoreThreadTimeOut(true);
    }
}
