/*
 * Shows a rules checkbox with a description label and a button that opens a terms dialog, and
 * reports the checkbox state. onCreateView reads the terms URL from the activity intent, wires the
 * views, then asks the dispatcher for this component's data. onDataChanged rebinds the view with
 * that data and wires it again. Each checkbox change writes value into response and sends response
 * to the component named confirm_button. onDataRequired hands response back as JSON, for example
 * {"value":true}.
 */
package com.zentetix.framework.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zentetix.framework.MIATermsAndConditionsDialog;
import com.zentetix.framework.R;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public class MIAAcceptRulesComponent extends MIABaseFragmentComponent {
	private View view;
	private FrameLayout root;
	private CheckBox accept_rule;
	private Button loyaltyDisclaimerButton;
	private MIATermsAndConditionsDialog miaWebViewDialog;
	private TextView rules_desc_lbl;
	private String url = "";
	private HashMap<String, Object> response = new HashMap<String, Object>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view sits inside root, so onDataChanged can swap in a rebound view while
		// the fragment keeps the same container.
		view = inflater.inflate(R.layout.miadisclaimerview, container, false);
		root = new FrameLayout(getActivity());
		if (view.getLayoutParams() != null) root.setLayoutParams(new ViewGroup.LayoutParams(view.getLayoutParams()));
		root.addView(view);
		rules_desc_lbl = (TextView) view.findViewById(R.id.rules_desc_lbl);
		// This must run before initViews, which hands url to the dialog. The intent must carry
		// extras, or getExtras() returns null here.
		url = getActivity().getIntent().getExtras().getString("terms_url");
		initViews();
		super.onCreateView(inflater, container, savedInstanceState);
		onMIADataDispatcherListener.onRequestComponentData(component.getUid(), component.getTarget_uid(), false);

		return root;
	}

	private void initViews() {
		if (response != null) {
			loyaltyDisclaimerButton = (Button) view.findViewById(R.id.guide_line_bt);
			accept_rule = (CheckBox) view.findViewById(R.id.accept_rule);
			rules_desc_lbl = (TextView) view.findViewById(R.id.rules_desc_lbl);
			// Records the state before the listener is attached, so this write sends no message.
			// After a rebind it resets value to the new checkbox's state.
			response.put("value", accept_rule.isChecked());
			miaWebViewDialog = new MIATermsAndConditionsDialog(getContext());
			miaWebViewDialog.setUrl(url);
			miaWebViewDialog.setOnStateListener(new MIATermsAndConditionsDialog.OnStateListener() {

				@Override
				public void onClose() {

				}

				@Override
				public void onAccept() {
					// setChecked notifies the change listener only when the state actually
					// changes, so accepting while already checked sends nothing.
					accept_rule.setChecked(true);

				}
			});
			accept_rule.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					response.put("value", isChecked);
					onMessageDispatcherListener.dispatchMessageByComponentName("confirm_button", response);

				}
			});

			rules_desc_lbl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggling through setChecked runs the same change listener as a direct tap,
					// so the label also dispatches to confirm_button.
					accept_rule.setChecked(!accept_rule.isChecked());
				}
			});

			loyaltyDisclaimerButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					miaWebViewDialog.show();
				}
			});
		}
	}

	@Override
	public void onDataChanged(String targetId, String data) {
		// A reply that arrives after the fragment has left its activity is dropped.
		if (getActivity() == null) return;
		DataModel model = new Gson().fromJson(data, DataModel.class);
		final MIADataBinder binder = new MIADataBinder(getActivity(), model, component, styles, styles_component, bindings);
		try {
			// runOnUiThread covers calls that arrive off the UI thread. The result of bindData replaces
			// the shown view, so initViews repeats the lookups, listeners and dialog against it. The
			// title is set after binding, so the string resource decides the button text.
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					view = binder.bindData(view, 0);
					root.removeAllViews();
					root.addView(view);
					initViews();
					((Button) view.findViewById(R.id.guide_line_bt)).setText(getActivity().getString(
							R.string.loyalty_disclaimer_button_title));

				}
			});
		} catch (Exception ex) {
			
		}

	}

	@Override
	public void onParamsRequired() {
		// Reports no parameters: the params argument is null.
		onMIADataDispatcherListener.onParamsRetrived(component.getUid(), component.getTarget_uid(), null);
	}

	@Override
	public void applyStyle(HashMap<String, String> settings) {
		
	}

	@Override
	public void onDataRequired(List<NameValuePair> params, boolean request_mode) {
		onMIADataDispatcherListener.onDataChanged(component.getUid(), new Gson().toJson(response));

	}

	@Override
	public Object onMessageRecived(String componentId, String componentName, Object message) {
		return null;
	}

	@Override
	public void onUserLogin(HashMap<String, String> session) {
		
	}

	@Override
	public void onUserLogout() {
		
	}

}
