package com.elrador.swt;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * A Listener that logs a throwable instead of letting it end the UI loop.
 */
public abstract class SafeListener implements Listener {
  private static Log log = LogFactory.getLog(SafeListener.class);

  public abstract void safeHandleEvent(Event event);

  public void handleEvent(Event event) {
    try {
      safeHandleEvent(event);
    } catch (Throwable t) {
      log.error("Error handling event " + event.type, t);
    }
  }
}
