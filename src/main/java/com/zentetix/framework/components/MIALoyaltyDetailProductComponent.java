/*
 * Shows detail content for one item: the inflated layout is wrapped in a FrameLayout root, the
 * launching intent's extras are copied into a string map, and then component data is requested.
 * When data arrives as JSON, it is parsed into a DataModel, the extras are merged into its first
 * record, and a MIADataBinder rebuilds the view on the UI thread, swapping it into the root. The
 * fields view, root and item are shared between onCreateView and onDataChanged, so onCreateView
 * must run first.
 */
package com.zentetix.framework.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.zentetix.framework.Logger;
import com.zentetix.framework.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * Detail component , is a component to shown detail content about items
 * on list
 * 
 */
public class MIALoyaltyDetailProductComponent extends MIABaseFragmentComponent {

  private View view;
  private FrameLayout root;
  /**
   * Starts empty so a merge before onCreateView adds nothing; onCreateView replaces it with the
   * intent extras.
   */
  private HashMap<String, String> item = new HashMap<String, String>(0);

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // Draw main layout
    view = inflater.inflate(R.layout.miadetailproductview, container, false);
    root = new FrameLayout(getActivity());
    // The inflater only supplies layout params when a container was given, so the root copies them
    // only in that case.
    if (view.getLayoutParams() != null) root.setLayoutParams(new ViewGroup.LayoutParams(view.getLayoutParams()));
    root.addView(view);
    
    // Bundle.getString returns null for a value that is not a String, so such extras are stored
    // with null values.
    Bundle extras = getActivity().getIntent().getExtras();
    item = new HashMap<String, String>();
    if (extras != null && extras.size() > 0) {
      for (String key : extras.keySet()) {
        Logger.logD(MIALoyaltyDetailProductComponent.class.getSimpleName(), new StringBuilder().append("key : ").append(key)
            .append(" value : ").append(extras.getString(key)).toString());
        item.put(key, extras.getString(key));
      }
    }
    // The request comes after item is filled, so the extras are ready for the merge when data
    // arrives.
    onMIADataDispatcherListener.onRequestComponentData(component.getUid(), component.getTarget_uid(), false);
    super.onCreateView(inflater, container, savedInstanceState);
    return root;
  }

  @Override
  public void onDataChanged(String target_uid, String data) {
    // A reply that arrives after the fragment has left its activity is dropped.
    if (getActivity() == null) return;
    DataModel dataModel = new Gson().fromJson(data, DataModel.class);
    dataModel = addSquidDataToDataModel(item, dataModel);
    final MIADataBinder binder = new MIADataBinder(getActivity(), dataModel, component, styles, styles_component, bindings);
    // runOnUiThread runs the binding at once on the UI thread, or posts it there from any other
    // thread.
    getActivity().runOnUiThread(new Runnable() {

      @Override
      public void run() {
        // bindData may return a different view, so the root is cleared and the result re-added;
        // root stays the fragment's view throughout.
        view = binder.bindData(view, 0);
        root.removeAllViews();
        root.addView(view);
      }
    });

  }

  /**
   * Extras overwrite keys of the same name in record 0, e.g. extras {name: A} and record {id: 1,
   * name: B} give {id: 1, name: A}; keys only in the record are kept.
   */
  private DataModel addSquidDataToDataModel(HashMap<String, String> data, DataModel model) {
    HashMap<String, Object> map = model.getDataByPosition(0);
    Iterator<Map.Entry<String, String>> it = data.entrySet().iterator();

    while (it.hasNext()) {
      Map.Entry<String, String> entry = it.next();
      map.put(entry.getKey(), entry.getValue());

    }
    model.setDataByPosition(map, 0);
    return model;
  }

  @Override
  public void onParamsRequired() {
    // No parameters are needed for this request, so null is passed.
    onMIADataDispatcherListener.onParamsRetrived(component.getUid(), component.getTarget_uid(), null);
  }

  @Override
  public void onDataRequired(List<NameValuePair> params, boolean request_mode) {
  }

  @Override
  public void onUserLogin(HashMap<String, String> session) {

  }

  @Override
  public void onUserLogout() {

  }

  @Override
  public Object onMessageRecived(String component_id, String component_name, Object message) {
    return null;
  }

  @Override
  public void applyStyle(HashMap<String, String> style_params) {
  }
}
