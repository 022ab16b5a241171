/*
 * A contract for components that can show themselves inside a parent ViewGroup and hide again,
 * either with or without animation.
 */
package com.jalvedex.ui;

import android.view.ViewGroup;

public abstract interface Presentable
{
  public abstract void hide(boolean animated);

  public abstract void showInView(ViewGroup parent, boolean animated);
}
