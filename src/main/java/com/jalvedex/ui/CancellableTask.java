/*
 * Runnable base whose run calls runTask only while the cancelled flag is clear, logging any
 * exception runTask throws instead of passing it on.
 */
package com.jalvedex.ui;

public abstract class CancellableTask
  implements Runnable
{
  public boolean cancelled = false;

  public static void cancelTask(CancellableTask task) {
    if (task != null)
      task.cancelled = true;
  }

  public void run()
  {
    if (!this.cancelled)
      try {
        runTask();
      } catch (Exception e) {
        ButtonDialog.Builder.dw(e, "Failed to runTask");
      }
  }

  protected abstract void runTask();
}
