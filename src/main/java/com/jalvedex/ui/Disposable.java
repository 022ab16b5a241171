/*
 * Contract for objects that release what they hold when dispose is called.
 */
package com.jalvedex.ui;

public interface Disposable {
    public void dispose();
}
