package com.jalvedex.ui;

/**
 * Listens to the state of the chat connection (ConnectionThread.addConnectionDelegate). When
 * isRunInMainThread returns true, the callbacks are delivered on the handler thread.
 */
public interface ConnectionMonitor {
    /**
     * Return true when the callbacks touch views, so they arrive on the handler thread.
     */
    public boolean isRunInMainThread();

    public void onConnecting();

    public void onConnectionEstablished();

    public void onConnectionLost();

    public void onChatSessionIDUpdated(String oldId, String newId);
}
