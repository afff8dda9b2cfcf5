package com.elrador.swt;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * A titled group.
 */
public class GroupComposite extends Group {
  public GroupComposite(Composite parent, int style) {
    super(parent, style);
  }

  @Override
  protected void checkSubclass() {
    // Subclassing Group is allowed here.
  }
}
