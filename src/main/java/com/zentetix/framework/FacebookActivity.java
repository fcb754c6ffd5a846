package com.zentetix.framework;

import android.os.Bundle;

import com.facebook.Session;
import com.facebook.SessionState;

/**
 * Base of the screens that use the Facebook session: sessionInitializer() takes the active
 * session, else one restored from the saved state, else a new one (opened from the token cache
 * when there is one), makes it active and registers a listener that forwards every state change
 * to onSessionStateChange.
 */
public abstract class FacebookActivity extends ZenteTixActivity {

	protected Bundle mSavedInstanceState;
	protected Session.StatusCallback statusCallback;

	private final Session.StatusCallback stateListener = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(state, exception);
		}
	};

	public void sessionInitializer() {
		Session session = Session.getActiveSession();
		if (session == null) {
			session = Session.restoreSession(this, null, null, mSavedInstanceState);
			if (session == null) {
				Session cached = Session.openActiveSessionFromCache(this);
				session = cached != null ? cached : new Session(this);
			}
			Session.setActiveSession(session);
		}
		session.addCallback(stateListener);
	}

	public Session getSession() {
		return Session.getActiveSession();
	}

	protected void onSessionStateChange(SessionState state, Exception exception) {
	}
}
