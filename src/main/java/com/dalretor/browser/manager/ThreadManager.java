/*
 * Runs submitted Runnables on one shared fixed pool of twice the processor count, for example 8
 * threads on 4 cores. The pool is created by the first getInstance() call.
 */
package com.dalretor.browser.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadManager {
  
  private ExecutorService mService;
  
  private static ThreadManager mInstance;

  private ThreadManager() {

    int num = Runtime.getRuntime().availableProcessors();

    mService = Executors.newFixedThreadPool(num * 2);
  }
  
  public static ThreadManager getInstance() {

    if (mInstance == null) {
      mInstance = new ThreadManager();
    }
    return mInstance;
  }
  
  public void addTask(Runnable runnable) {
    mService.submit(runnable);
  }
}
