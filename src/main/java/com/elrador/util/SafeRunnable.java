package com.elrador.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A Runnable that logs a throwable instead of letting it end the thread.
 */
public abstract class SafeRunnable implements Runnable {
  private static Log log = LogFactory.getLog(SafeRunnable.class);

  public abstract void safeRun() throws Exception;

  public void run() {
    try {
      safeRun();
    } catch (Throwable t) {
      log.error("Error in " + Thread.currentThread().getName(), t);
    }
  }
}
