/*
 * Reads title and message from the args map of conf and resolves each through MIASquid on the
 * calling thread, then builds and shows the dialog on the UI thread only if the activity is not
 * finishing.
 */
package com.zentetix.framework.components.actions;

import android.app.Activity;
import android.app.AlertDialog;

import com.zentetix.framework.Utils;
import com.zentetix.framework.components.MIASquid;
import com.zentetix.framework.components.listeners.OnMessageDispatcherListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows an alert with an OK button built from args "title" and "message" ("$mia" expressions
 * resolved). Posted to the UI thread, since it is reached from HTTP callbacks.
 */
public class ShowDialogAction extends BaseAction
{
	public ShowDialogAction(HashMap<String, Object> conf, Activity activity, OnActionListener onActionListener, OnMessageDispatcherListener onMessageDispatcherListener)
	{
		super(conf, activity, onActionListener, onMessageDispatcherListener);
	}

	@Override
	public void execute()
	{
		// A missing or non-map args entry becomes an empty map, so both texts resolve to the empty
		// string.
		Map<String, Object> args = conf.get("args") instanceof Map ? (Map<String, Object>) conf.get("args") : new HashMap<String, Object>();
		final String title = resolve(args.get("title"));
		final String message = resolve(args.get("message"));
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// A finishing activity gets no dialog; the action then ends silently.
				if (activity.isFinishing())
					return;
				new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
						.setPositiveButton(android.R.string.ok, null).show();
			}
		});
	}

	private String resolve(Object value)
	{
		// Non-string values, null included, become the empty string.
		if (!(value instanceof String))
			return "";
		String s = (String) value;
		if (s.length() > 0 && MIASquid.isSquid(s))
		{
			// A squid expression is looked up with MIASquid.get first; a null or empty result
			// falls back to the activity's intent values, and whatever that lookup returns is
			// used.
			String val = MIASquid.get(activity, s);
			if (val == null || val.length() == 0)
				val = MIASquid.getContext(Utils.getIntentValues(activity), s);
			s = val;
		}
		return s;
	}
}
