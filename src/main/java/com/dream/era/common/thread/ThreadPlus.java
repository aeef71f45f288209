/*
 * Runs background work on one shared cached thread pool, which reuses idle threads and creates new
 * ones when all are busy.
 */
package com.dream.era.common.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One background executor for the whole app.
 */
public final class ThreadPlus {
  private static final AtomicInteger count = new AtomicInteger();
  /**
   * Threads are daemons named ThreadPlus-1, ThreadPlus-2 and so on, numbered from the shared
   * counter.
   */
  private static final ExecutorService executor = Executors.newCachedThreadPool(r -> {
    Thread thread = new Thread(r, "ThreadPlus-" + count.incrementAndGet());
    thread.setDaemon(true);
    return thread;
  });

  public static void execute(Runnable runnable) {
    executor.execute(runnable);
  }

  /**
   * Unlike execute, this returns a Future, and an exception thrown by the task is kept in that
   * Future instead of reaching the thread.
   */
  public static Future<?> submit(Runnable runnable) {
    return executor.submit(runnable);
  }
}
