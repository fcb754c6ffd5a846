/*
 * A header fragment that renders a single row from its component's own args: the args' data map
 * becomes the only row of a DataModel along with the args' bindings, the layout named by nib is
 * inflated, and MIADataBinder binds row 0 into it.
 */
package com.zentetix.framework.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public class MIAListHeaderComponent extends MIABaseFragmentComponent {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        String nib = component.getArgs().getNib();
        BinderModel[] bindings = component.getArgs().getBindings();
        HashMap<String, Object> data = component.getArgs().getData();
        // One slot only, so the row index bound below is always 0.
        HashMap<String, Object>[] data_ = new HashMap[1];

        DataModel model = new DataModel();
        data_[0] = data;
        model.setData(data_);
        model.setBindings(bindings);

        // getIdentifier returns 0 for an unknown nib name; inflating id 0 throws, the catch
        // swallows it, and header_view reaches the binder as null.
        int layoutId = getResources().getIdentifier(nib, "layout", getActivity().getPackageName());

        View header_view = null;

        try {
            header_view = inflater.inflate(layoutId, container, false);
        } catch (Exception e) {
        }

        // The bindings argument is null here; the bindings reach the binder through the model set
        // above.
        return (new MIADataBinder(getActivity(), model, component, styles, styles_component, null)).bindData(header_view, 0);
    }

    @Override
    public void onDataChanged(String targetId, String data) {

    }

    @Override
    public void onParamsRequired() {

    }

    @Override
    public void onDataRequired(List<NameValuePair> params, boolean mode) {

    }

    @Override
    public void onUserLogin(HashMap<String, String> session) {

    }

    @Override
    public void onUserLogout() {

    }

    @Override
    public Object onMessageRecived(String componentId, String componentName, Object message) {
        return null;
    }

    @Override
    public void applyStyle(HashMap<String, String> styles) {

    }

}
