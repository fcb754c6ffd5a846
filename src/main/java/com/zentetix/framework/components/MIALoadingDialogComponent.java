package com.zentetix.framework.components;

import android.app.ProgressDialog;

import com.zentetix.framework.R;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * @instancevariable ProgressDialog the instance of the ProgressDialog loading progress animator
 */
public class MIALoadingDialogComponent extends MIABaseServiceComponent {

    /**
     * Created in start(); messages that arrive before start() find it null.
     */
    private ProgressDialog dialog;

    @Override
    public void onDataChanged(String targetId, String data) {

    }

    @Override
    public void onParamsRequired() {
        // No params are supplied, so null is passed on.
        onMIADataDispatcherListener.onParamsRetrived(component.getUid(),
                component.getTarget_uid(), null);
    }

    @Override
    public void onDataRequired(List<NameValuePair> params, boolean mode) {

    }

    /**
     * Only HashMap messages act. The presence of "loading" shows the dialog and "dismiss" hides
     * it; their values are ignored. A map with both keys shows, then hides it.
     */
    @Override
    public Object onMessageRecived(String componentId, String componentName, Object message) {

        /*
         *  Alert Message Models
		 */

        if (message instanceof HashMap<?, ?>) {

            HashMap<String, Object> value = (HashMap<String, Object>) message;

            // verifica on loading chamada
            if (value.containsKey("loading")) {

                // Show and its isShowing check are posted to the UI thread together, because
                // messages may arrive off it; a dismiss posted after them then finds it showing.
                try {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (!dialog.isShowing()) dialog.show();
                        }
                    });
                } catch (Exception e) {
                }
            }

            // verifica onload close
            if (value.containsKey("dismiss")) {

                try {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (dialog.isShowing()) dialog.dismiss();
                        }
                    });
                } catch (Exception e) {
                }
            }

        }

        return null;
    }



    @Override
    public void onDispatchSegue(String segueRouterId, int data_source_position) {

    }

    @Override
    public void start() {

        // Needs the activity, so this must run after setActivity; fetchServiceComponents sets it
        // before start().
        dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(R.string.loading));

    }
}
