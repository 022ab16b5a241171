/*
 * Base for a network connection that keeps an integer state and reports each change to a weakly
 * held listener. The factory returns a socket-based connection whatever the type argument.
 */
package com.jalvedex.ui;

import java.lang.ref.WeakReference;

public abstract class Connection {
    public static interface ConnectionStateListener {
        void onConnectionStateUpdated(int oldState, int newState);
    }

    public static Connection getConnecter(int type, ConnectionStateListener listener) {
        return new SocketConnection(listener);
    }

    /**
     * Held weakly, so the connection does not keep its listener from being garbage collected. Once
     * the listener is collected, state changes go unreported.
     */
    private WeakReference<ConnectionStateListener> delegateRef;

    protected int state = 0;
    public long timestamp;

    public Connection(ConnectionStateListener delegate) {
        this.delegateRef = new WeakReference<ConnectionStateListener>(delegate);
    }

    public abstract void close();

    public abstract void connect(String host, int port);

    public abstract byte[] recv();

    public abstract boolean send(Object data);

    public void setState(int newState) {
        int oldState = state;
        state = newState;
        // Setting the same state again is silent, so the listener hears only real transitions,
        // with the old and new values.
        if (oldState != newState) {
            ConnectionStateListener delegate = delegateRef == null ? null : delegateRef.get();
            if (delegate != null) {
                delegate.onConnectionStateUpdated(oldState, newState);
            }
        }
    }

    public abstract int state();
}
