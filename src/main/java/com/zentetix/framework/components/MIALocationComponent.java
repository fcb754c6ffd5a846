/*
 * Shows a fixed address line above a map fragment in one vertical layout built in code, with the
 * map's marker position taken from the component's args latitude and longitude. The map fragment
 * is placed into that layout through the child fragment manager, so the layout needs an id before
 * the transaction runs. A parameters request is answered at once with no parameters, and the data,
 * login, logout, message and style callbacks do nothing.
 */
package com.zentetix.framework.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentetix.framework.components.listeners.OnMIAComponentContainerListener;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Custom makeit component for shown detail locations
 * 
 */
public class MIALocationComponent extends MIABaseFragmentComponent {

  private OnMIAComponentContainerListener onMIAComponentContainerListener;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    String address = "Example Street , 1 , Sampletown";
    LinearLayout linearLayout = new LinearLayout(getActivity());
    linearLayout.setOrientation(LinearLayout.VERTICAL);
    // The child transaction below finds its container by view id, so the layout must carry an id;
    // without one, replace() would have no container to target.
    linearLayout.setId(4232);
    TextView tv = new TextView(getActivity());
    tv.setText(address);
    linearLayout.addView(tv);

    // extract informations
    ComponentWrapper.Args args = component.getArgs();
    // Map params ...
    MIAMapComponent mapCompoent = new MIAMapComponent();
    // The map setters ignore null or empty strings, so a missing coordinate leaves the map's
    // default of "0.0".
    mapCompoent.setLat_pos(args.getLat());
    mapCompoent.setLng_pos(args.getLng());
    // commit() schedules the transaction instead of running it at once, so the container only has
    // to be in place once the layout returned below is attached.
    getChildFragmentManager().beginTransaction().replace(linearLayout.getId(), mapCompoent).commit();

    // The base call's returned view is discarded; the fragment's view is always the layout built
    // here.
    super.onCreateView(inflater, container, savedInstanceState);
    return linearLayout;
  }

  /* (non-Javadoc)
   * @see com.zentetix.framework.components.MIABaseFragmentComponent#onParamsRequired()
   */
  @Override
  public void onParamsRequired() {
    // This component sends no request parameters, so null is passed on with its own uid and target
    // uid.
    onMIADataDispatcherListener.onParamsRetrived(component.getUid(), component.getTarget_uid(), null);
  }

  /* (non-Javadoc)
   * @see com.zentetix.framework.components.MIABaseFragmentComponent#onDataRequired(java.util.List, boolean)
   */
  @Override
  public void onDataRequired(List<NameValuePair> params, boolean request_mode) {

  }

  /* (non-Javadoc)
   * @see com.zentetix.framework.components.MIABaseFragmentComponent#onUserLogin(java.util.HashMap)
   */
  @Override
  public void onUserLogin(HashMap<String, String> session) {

  }

  /* (non-Javadoc)
   * @see com.zentetix.framework.components.MIABaseFragmentComponent#onUserLogout()
   */
  @Override
  public void onUserLogout() {

  }

  @Override
  public Object onMessageRecived(String componentId, String componentName, Object message) {
    // Returning null means a dispatch by name to this component always gets null back.
    return null;
  }

  @Override
  public void applyStyle(HashMap<String, String> style_params) {
  }

  /**
   * @return the onMIAListListener
   */
  public OnMIAComponentContainerListener getOnMIAListListener() {
    return onMIAComponentContainerListener;
  }

  /**
   * @param onMIAListListener the onMIAListListener to set
   */
  public void setOnMIAListListener(OnMIAComponentContainerListener onMIAListListener) {
    this.onMIAComponentContainerListener = onMIAListListener;
  }

  @Override
  public void onDataChanged(String target_uid, String data) {

  }
}
