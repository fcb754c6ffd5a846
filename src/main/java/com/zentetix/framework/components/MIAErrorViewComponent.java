/*
 * Service component that shows errors in an alert dialog. onMessageRecived accepts a HashMap
 * message and reads its "message" entry. It shows that text on the UI thread under the warning
 * title, falling back to the message in the component's arguments.
 */
package com.zentetix.framework.components;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zentetix.framework.R;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public class MIAErrorViewComponent extends MIABaseServiceComponent {

    @Override
    public void start() {

    }

    @Override
    public Object onMessageRecived(String sender_uid, final String input_uid, Object message) {
        if (message instanceof HashMap) {

            final HashMap<String, Object> error_message = (HashMap) message;

            try {
                // The dialog is built inside a Runnable on the UI thread. The catch covers only
                // posting that Runnable, not what it does when it runs.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String default_msg = component.getArgs().getMessage();
                        // The "message" entry is cast to String, so when present it must be a
                        // string.
                        showError(activity.getString(R.string.warning), (error_message.get("message") != null ? (String) error_message.get("message") : default_msg));
                    }
                });
            } catch (Exception e) {

            }
        }
        // Returns null whatever the message is.
        return null;
    }

    @Override
    public void onParamsRequired() {
        // Answers a params request at once, passing null as the params.
        onMIADataDispatcherListener.onParamsRetrived(component.getUid(), component.getTarget_uid(), null);
    }

    @Override
    public void onDataRequired(List<NameValuePair> params, boolean request_mode) {

    }

    @Override
    public void onDataChanged(String sender_uid, String data) {

    }

    @Override
    public void onDispatchSegue(String sender_uid, int editposition) {

    }

    //mostra l'errore ricevuto in un dialog
    private void showError(String title, String body) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        // A null body becomes an empty message.
        builder.setMessage((body != null ? body : ""));
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    /*user clicks on okay button*/
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }
}
