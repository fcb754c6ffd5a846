/*
 * Dialog that lists categories and records the one the user taps. onCreateView builds a ListView
 * and asks the data source listener for data, passing itself as the callback. JSON arriving
 * through onDataChanged is parsed with Gson, its non-empty category fields are collected, and the
 * list is filled on the UI thread. Tapping a row stores that category as the only request
 * parameter, asks for data again and dismisses the dialog. setComponent and
 * setOnDataSourceListener must be called before the view is created, because onCreateView uses
 * both.
 */
package com.zentetix.framework.components;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.zentetix.framework.components.listeners.OnComponentListener;
import com.zentetix.framework.components.listeners.OnDataSourceListener;
import com.zentetix.framework.components.listeners.OnMIAComponentContainerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MIAFilterDataComponent extends DialogFragment implements OnComponentListener {

    private OnDataSourceListener onDataSourceListener;
    private OnMIAComponentContainerListener onMIAComponentContainerListener;
    private ComponentWrapper.ComponentModel component;
    private HashMap<String, String> app_settings = new HashMap<>();
    private List<NameValuePair> params;
    /**
     * Copied from the component in setComponent and empty until then.
     */
    private String uid = "";
    private ListView lv;
    /**
     * Rows currently shown; the click handler indexes them by list position.
     */
    private String[] items;

    public MIAFilterDataComponent() {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The support DialogFragment creates the dialog before onCreateView, so params exists
        // before any row can be clicked.
        params = new ArrayList<>();
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle("Seleziona categoria");

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        lv = new ListView(getActivity());


        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Clearing first keeps exactly one category pair in params per tap.
                params.clear();
                NameValuePair par = new BasicNameValuePair("category", items[position]);
                params.add(par);
                onDataSourceListener.onDataRequested(uid, component.getTarget_uid(), MIAFilterDataComponent.this);

                dismiss();
            }

        });

        // Passes this fragment as the listener, so results that reach onDataChanged fill this
        // list.
        onDataSourceListener.onDataRequested(uid, component.getTarget_uid(), this);
        return lv;
    }



    private void updateCategories(final String[] items) {

        this.items = items;
        // getActivity is null once the fragment is detached. The resulting exception is swallowed
        // and the list is left unchanged.
        try {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // A new adapter is set on each update, replacing the earlier rows.
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                            android.R.layout.simple_list_item_1, items);
                    lv.setAdapter(adapter);

                    adapter.notifyDataSetChanged();
                }
            });

        } catch (Exception e) {
        }

    }

    /**
     * Keeps rows in order, duplicates included, and skips rows whose category is missing or empty.
     * For example, [{category:A},{category:""},{}] gives [A]. A non-string category throws
     * ClassCastException.
     */
    private String[] getCategoryFromData(DataModel dataModel) {
        ArrayList<String> categoryList = new ArrayList<>();

        HashMap<String, Object>[] data = dataModel.getData();
        for (int i = 0; i < data.length; i++) {

            String cat = (String) data[i].get("category");

            if (cat != null && cat.length() > 0) {
                categoryList.add(cat);
            }

        }

        String[] categories = new String[categoryList.size()];

        for (int i = 0; i < categoryList.size(); i++) {
            categories[i] = categoryList.get(i);
        }

        return categories;
    }

    @Override
    public void onParamsRequired() {

    }

    @Override
    public void onDataRequired(List<NameValuePair> params, boolean request_mode) {

    }

    @Override
    public void onDataChanged(String sender_uid, String data) {
        Gson g = new Gson();
        DataModel dataModel = g.fromJson(data, DataModel.class);
        // A null result or an empty data array leaves the current list unchanged.
        if (dataModel != null && dataModel.getData() != null && dataModel.getData().length > 0) {
            String[] categories = getCategoryFromData(dataModel);
            updateCategories(categories);
        }
    }

    public OnMIAComponentContainerListener getOnMIAListListener() {
        return onMIAComponentContainerListener;
    }

    public void setOnMIAListListener(OnMIAComponentContainerListener onMIAListListener) {
        this.onMIAComponentContainerListener = onMIAListListener;
    }

    public OnDataSourceListener getOnDataSourceListener() {
        return onDataSourceListener;
    }

    public void setOnDataSourceListener(OnDataSourceListener onDataSourceListener) {
        this.onDataSourceListener = onDataSourceListener;
    }

    public ComponentWrapper.ComponentModel getComponent() {
        return component;
    }

    public void setComponent(ComponentWrapper.ComponentModel component) {
        this.component = component;
        // component must not be null; its uid is cached for the data requests.
        this.uid = component.getUid();
    }

    public HashMap<String, String> getApp_settings() {
        return app_settings;
    }

    public void setApp_settings(HashMap<String, String> app_settings) {
        this.app_settings = app_settings;
    }
}
