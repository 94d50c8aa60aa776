/* Stand-in for the com.galderel HTTP library, which no registry serves: builds the upload executor. */
package com.galderel.http.upload;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DefaultConfigurationFactory {
    /** A fixed pool of threadPoolSize threads running at threadPriority. */
    public static Executor createExecutor(int threadPoolSize, final int threadPriority) {
        return new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "upload");
                t.setPriority(threadPriority);
                t.setDaemon(true);
                return t;
            }
        });
    }
}
