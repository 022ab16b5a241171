/*
 * Keeps one process-wide list of challenge delegates and forwards accepted challenges to each of
 * them in registration order. All methods synchronize on the single instance, so registration and
 * firing cannot interleave.
 */
package com.jalvedex.ui;

import com.jalvedex.social.PPYSocialChallengeRecord;
import com.jalvedex.social.PPYSocialChallengeService;

import java.util.ArrayList;

public final class ChallengeDelegates {
	private static ChallengeDelegates instance = new ChallengeDelegates();
	private ArrayList delegates = new ArrayList();

	private ChallengeDelegates() {
	}

	public static ChallengeDelegates instance() {
		return instance;
	}

	public final synchronized void addDelegate(
			PPYSocialChallengeService.Delegate delegate) {
		// Null and already-registered delegates are ignored, so each delegate is notified at most
		// once per event.
		if ((delegate != null) && (!this.delegates.contains(delegate)))
			this.delegates.add(delegate);
	}

	public final synchronized void fireChallengeAccepted(PPYSocialChallengeRecord record)
	{
		for (int i = 0; i < this.delegates.size(); i++) {
			PPYSocialChallengeService.Delegate delegate = (PPYSocialChallengeService.Delegate) this.delegates.get(i);
			// A failing delegate is logged and the loop goes on with the rest.
			try {
				delegate.onChallengeAccepted(record);
			} catch (Exception e) {
				ButtonDialog.Builder.w(e, "Failed to invoke onChallengeAccepted of " + delegate);
			}
		}
	}

	public final synchronized void removeDelegate(
			PPYSocialChallengeService.Delegate delegate) {
		this.delegates.remove(delegate);
	}
}
