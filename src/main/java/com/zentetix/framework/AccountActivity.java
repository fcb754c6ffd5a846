/*
 * Shows the session's name and details with a log out action, or a not-logged-in message with a
 * log in action. Which view appears is decided afresh by SessionProvider.haveLoginToken on each
 * redraw and on each click. Views are bound once, showSession fills them from
 * SessionProvider.sessionManager, and onClick repeats the token check to pick its branch.
 */
package com.zentetix.framework;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

/**
 * The logged-in user's account data (from the session in UserData) with a log out button; when
 * nobody is logged in, a log in button that opens LoginViewActivity. Refreshed on every resume.
 */
public class AccountActivity extends ZenteTixActivity implements View.OnClickListener {

	private TextView nameView, dataView;
	private CustomButton actionBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_layout, R.id.scroll_view_account);
		// Binds the views here so they exist before onResume calls showSession, which writes to
		// them.
		onCreateContentView();
	}

	@Override
	public void onCreateContentView() {
		ableNavText(getString(R.string.account_view_title), ColorParser.parseColor(IPConstants.app_settings.get("app_std_android_menu_tint_color")));
		nameView = (TextView) findViewById(R.id.account_name);
		dataView = (TextView) findViewById(R.id.account_data);
		actionBtn = (CustomButton) findViewById(R.id.btnAccountAction);
		actionBtn.setBackgroundStateColors("login", true);
		actionBtn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		showSession();
	}

	private void showSession() {
		HashMap<String, String> session = SessionProvider.sessionManager(mContext);
		if (SessionProvider.haveLoginToken(mContext)) {
			// First name and surname are joined by a space and trimmed, so a missing part leaves
			// no stray space: a first name "Ana" with no surname gives "Ana".
			nameView.setText((value(session, UserData.KEY_USER_FIRST_NAME) + " " + value(session, UserData.KEY_USER_SURNAME)).trim());
			StringBuilder sb = new StringBuilder();
			String[] keys = { UserData.KEY_EMAIL, UserData.KEY_USER_NICK_NAME, UserData.KEY_GENDER, UserData.KEY_BDATE };
			// Fields appear in the fixed key order and empty ones are skipped. A newline goes only
			// between entries, so two filled fields give two lines with no trailing break.
			for (String k : keys)
				if (Utils.isNotEmpty(session.get(k)))
					sb.append(sb.length() > 0 ? "\n" : "").append(session.get(k));
			dataView.setText(sb.toString());
			actionBtn.setText(R.string.account_logout);
		} else {
			nameView.setText(R.string.account_not_logged_in);
			dataView.setText("");
			actionBtn.setText(R.string.account_login);
		}
	}

	private static String value(HashMap<String, String> map, String key) {
		// Turns a missing key into "" so the name concatenation never shows the text "null".
		return map.get(key) == null ? "" : map.get(key);
	}

	@Override
	public void onClick(View v) {
		if (SessionProvider.haveLoginToken(mContext)) {
			SessionProvider.logout(mContext);
			// Redraws here because logging out does not leave the screen; after a login, the
			// redraw comes from onResume on return.
			showSession();
		} else {
			startActivity(new Intent(mContext, LoginViewActivity.class));
		}
	}
}
