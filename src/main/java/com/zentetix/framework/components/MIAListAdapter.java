/*
 * Feeds the rows of a DataModel to an Android list or grid, handing the building and binding of
 * each row view to an MIADataBinder that receives the same model, component, styles and bindings.
 * getView asks the binder for a view, falls back to an empty View, tags it with its position and
 * then lets the optional OnAdapterListener replace it. setModels swaps the data and builds a new
 * binder, so adapter and binder always read the same model.
 */
package com.zentetix.framework.components;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zentetix.framework.components.ComponentWrapper.ComponentModel;

import java.util.HashMap;

public class MIAListAdapter extends BaseAdapter {

    private DataModel models;
    private MIADataBinder bindingFactory;
    private Activity context;

    /**
     * Value : styles Default Style assigned to the MIA agent during setup assigned to all rows
     */
    private HashMap<String, Object> default_style = new HashMap<String, Object>(0);

    /**
     * Value : styles array of stylers given to the model , thay are applied by row
     */
    private HashMap<String, Object>[] styles = new HashMap[0];
    /**
     * Value : component model already applied
     */
    private ComponentModel component;
    /**
     * Value : bindings model already applied to the components
     */

    private BinderModel[] bindings;

    private OnAdapterListener onAdapterListener;

    public MIAListAdapter(Activity context, DataModel models,
                          ComponentModel component,
                          HashMap<String, Object> default_style,
                          HashMap<String, Object>[] styles,
                          BinderModel[] bindings,
                          OnAdapterListener listener) {

        this.context = context;
        this.models = models;
        this.component = component;
        this.default_style = default_style;
        this.styles = styles;
        this.bindings = bindings;
        this.onAdapterListener = listener;

        // The binder keeps its own reference to the model, so a model change must rebuild it, as
        // setModels does.
        this.bindingFactory = new MIADataBinder(context, models, component, default_style, styles, bindings);
    }

    @Override
    public int getCount() {
        int size = 0;

        // A null model or a null data array throws inside the try and the exception is swallowed,
        // so the list reports zero rows instead of failing.
        try {
            size = models.getData().length;
        } catch (Exception e) {
        }

        return size;
    }

    @Override
    public Object getItem(int position) {
        return models.getData()[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The recycled convertView is passed to the binder together with the row position.
        View view = bindingFactory.bindData(convertView, position);

        if (view == null) {
            view = new View(context);
        }

        // The tag is set before the listener runs, so a replacement view returned by the listener
        // is used as given, without this position tag.
        view.setTag(position);

        if (onAdapterListener != null) {
            View convertViewFromComponent = onAdapterListener.onLoadView(view, models.getData()[position]);

            // A null answer from the listener keeps the bound view.
            if (convertViewFromComponent != null)
                view = convertViewFromComponent;

        }

        return view;
    }

    public DataModel getModels() {
        return models;
    }

    public void setModels(DataModel models) {
        this.models = models;
        this.bindingFactory = new MIADataBinder(context, models, component, default_style, styles, bindings);
    }

    /**
     * <h1>The MIAListAdapter Delegate</h1>
     * delegates specific functions to the parent context
     */
    public interface OnAdapterListener {
        /**
         * parent directive for cell implementation
         */
        View onLoadView(View item, HashMap<String, Object> data);
    }

}
