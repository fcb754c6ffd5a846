/*
 * Fragment component showing one button whose label comes from a string resource named in its args
 * and whose click runs the action map from the same args. The button stays dimmed and inert until
 * a message carrying a Boolean "value" enables it, and an action that completes with JSON naming a
 * "class" chains straight into that next action.
 */
package com.zentetix.framework.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zentetix.framework.R;
import com.zentetix.framework.components.actions.BaseAction;
import com.zentetix.framework.components.actions.MIAActionsManager;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public class MIAButtonComponent extends MIABaseFragmentComponent implements BaseAction.OnActionListener {
    private View view;
    private Button confirmButton;

    private float active_button_alpha;
    private float disable_buton_alpha;

    /**
     * Gates clicks; only onMessageRecived changes it, so the button does nothing until such a
     * message arrives.
     */
    private boolean canPerfomAction = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.miabuttoncomponenttmpl, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        // The component and its args must be non-null here.
        ComponentWrapper.Args args = component.getArgs();
        String button_title = args.getButton_title();

        final HashMap<String, Object> action = args.getAction();

        confirmButton = (Button) view.findViewWithTag("confirmButton");
        // button_title is a resource name, not display text; it is resolved among the string
        // resources of the context's package.
        int identifier = getResources().getIdentifier(button_title, "string", getContext().getPackageName());
        confirmButton.setText(identifier);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action map was captured when the view was built, so a later setComponent
                // does not change which action runs.
                if(canPerfomAction) {
                    MIAActionsManager.executeAction(getActivity(), action, MIAButtonComponent.this, onMessageDispatcherListener);
                }
            }
        });

        // Styles are applied before the alpha is read, so a styled alpha of, say, 0.8 becomes the
        // enabled level while the button shows 0.5 until enabled.
        bindStyle(view);

        // the button starts dimmed until a message enables it
        active_button_alpha = confirmButton.getAlpha();
        disable_buton_alpha = 0.5f;
        confirmButton.setAlpha(disable_buton_alpha);

        return view;
    }

    @Override
    public void onDataChanged(String targetId, String data) {

    }

    @Override
    public Object onMessageRecived(String componentId, String componentName, Object message) {
        if(message instanceof HashMap) {
            HashMap<String, Object> data = (HashMap<String, Object>) message;
            // The map must carry a Boolean under "value"; the flag changes at once, while the
            // alpha change is posted to the UI thread.
            canPerfomAction = (Boolean) data.get("value");
            // If the fragment is detached, getActivity() returns null and the alpha update is
            // dropped, though the flag has already changed.
            try {
                getActivity().runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        if(canPerfomAction)
                            confirmButton.setAlpha(active_button_alpha);
                        else
                            confirmButton.setAlpha(disable_buton_alpha);
                    }
                });
            }catch (Exception ex){

            }
        }
        return null;
    }

    @Override
    public void onParamsRequired() {
        onMIADataDispatcherListener.onParamsRetrived(component.getUid(), component.getTarget_uid(), null);
    }

    @Override
    public void onDataRequired(List<NameValuePair> params, boolean request_mode) {

    }

    @Override
    public void onActionComplete(String data) {
        HashMap<String, Object> action_next = new HashMap<String, Object>();

        try {
            // A parse failure leaves the empty map and null input gives null; in both cases
            // nothing is chained.
            action_next = new Gson().fromJson(data, HashMap.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }catch (Exception ex){
        }

        if(action_next != null && action_next.containsKey("class")){
            MIAActionsManager.executeAction(getActivity(), action_next, this, onMessageDispatcherListener);
        }
    }

    @Override
    public void onUserLogin(HashMap<String, String> user_profile) {

    }

    @Override
    public void onUserLogout() {

    }

    @Override
    public void applyStyle(HashMap<String, String> value) {

    }


}
