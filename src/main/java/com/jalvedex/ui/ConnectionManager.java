/*
 * Owns the single connection thread, starts it when a resource consumer registers, and tears it
 * down after a delay once no consumers remain. connect cancels any pending DisconnectTask, so a
 * consumer arriving within the delay keeps the existing thread. Sends go through send, which
 * reports false while no thread exists; the chat helpers map each contact type to its own message
 * type code.
 */
package com.jalvedex.ui;

public final class ConnectionManager {
	private static ConnectionManager instance = new ConnectionManager();
	/**
	 * Pending delayed disconnect, or null; connect sets its cancelled flag to stop it.
	 */
	private DisconnectTask disconnectTask;
	private ResourceConsumerList consumers = new ResourceConsumerList();
	private ConnectionThread connectionThread;

	private ConnectionManager() {
	}

	private void connect() {
		if (this.disconnectTask != null) {
			this.disconnectTask.cancelled = true;
			this.disconnectTask = null;
		}
		// Reuses a running thread, so repeated registrations start at most one.
		if (this.connectionThread == null) {
			this.connectionThread = new ConnectionThread();
			this.connectionThread.start();
		}
	}

	private void disconnect() {
		if (this.connectionThread != null) {
			ButtonDialog.Builder.dw("dispose connection thread");
			this.connectionThread.dispose();
		}
		this.connectionThread = null;
	}

	public static ConnectionManager getInstance() {
		return instance;
	}

	public final ConnectionThread getConnectionThread() {
		return this.connectionThread;
	}

	public final boolean hasConsumers() {
		return this.consumers.size() != 0;
	}

	public final void registerResourceConsumer(ResourceConsumer consumer) {
		this.consumers.registerResourceConsumer(consumer);
		connect();
	}

	public final boolean send(int type, Object... parameters) {
		if (this.connectionThread == null)
			return false;
		return this.connectionThread.send(type, parameters);
	}

	/**
	 * Does nothing without a connection thread; unknown contact types are only logged.
	 */
	public final void sendChatMessage(ChatContact contact, String message) {
		if (this.connectionThread != null) {
			if ((contact instanceof UserItem))
				send(6, Integer.valueOf(-1), ((UserItem) contact).getUserID(), message);
			else if ((contact instanceof ChatRoom))
				send(22, ((ChatRoom) contact).roomId, message);
			else if ((contact instanceof TitledItem))
				send(32, ((TitledItem) contact).position, message);
			else
				ButtonDialog.Builder.dw("unknown card to send message: %s", contact);
		}
	}

	public final void sendPhoto(ChatContact contact, byte[] photoBytes,
			String caption) {
		// Any null argument or a missing thread ends the call before anything is sent or shown.
		if ((contact == null) || (photoBytes == null) || (caption == null)
				|| (this.connectionThread == null))
			return;
		if ((contact instanceof UserItem)) {
			send(7, Integer.valueOf(-1), ((UserItem) contact).userId, photoBytes, caption);
		}
		contact.addSystemMessage(ResourceHelper.string("Sending your photo..."));
		contact.fireDataStateChanged();
	}

	public final void unregisterResourceConsumer(ResourceConsumer consumer) {
		this.consumers.unregisterResourceConsumer(consumer);
		// Drop the connection three minutes after the last consumer leaves
		if ((this.consumers.size() == 0) && (this.disconnectTask == null)) {
			this.disconnectTask = new DisconnectTask();
			UiHelper.postDelayed(this.disconnectTask, 180000L);
		}
	}

	final class DisconnectTask implements Runnable {
		boolean cancelled = false;

		private DisconnectTask() {
		}

		/**
		 * Checked at run time because connect may cancel the task after it was posted.
		 */
		public final void run() {
			if (!this.cancelled)
				disconnect();
		}
	}
}
