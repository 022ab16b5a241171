package com.jalvedex.ui;

import android.widget.BaseAdapter;

/**
 * Holds back change notifications while paused and sends one on resume, so changes made during the
 * pause still reach the list.
 */
public abstract class PausableAdapter extends BaseAdapter {
	private boolean paused;

	public boolean isPaused() {
		return this.paused;
	}

	public void notifyDataSetChanged() {
		if (!this.paused)
			super.notifyDataSetChanged();
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
		if (!paused)
			notifyDataSetChanged();
	}
}
