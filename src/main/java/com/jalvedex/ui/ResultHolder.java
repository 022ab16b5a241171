/*
 * Mutable one-value box that a callee can fill to pass back an extra result.
 */
package com.jalvedex.ui;

public final class ResultHolder {
    public Object value;

    public ResultHolder() {
        super();
    }

    public ResultHolder(Object value) {
        super();
        this.value = value;
    }
}
