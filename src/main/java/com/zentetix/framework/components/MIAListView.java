/*
 * A LinearLayout that, once given a component model, builds a MIACustomListView for the name
 * list_view or a GridView for grid_view and adds it as its child. Clicks on either go to
 * OnMIAListViewListener, and a list_pull_refresh child switches the custom list to pull mode whose
 * up and down gestures go to OnListComponentListener. setComponent must run before refreshAdapter,
 * which installs each new adapter on the built list, and the owner calls onRefreshComplete to end
 * a pull.
 */
package com.zentetix.framework.components;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.pulltorefreshtest.MIACustomListView;
import com.example.pulltorefreshtest.listeners.OnListListener;
import com.example.pulltorefreshtest.listeners.OnPullToRefreshActionListener;
import com.zentetix.framework.ColorParser;
import com.zentetix.framework.Logger;
import com.zentetix.framework.components.ComponentWrapper.ComponentModel;
import com.zentetix.framework.components.listeners.OnListComponentListener;
import com.zentetix.framework.components.listeners.OnMIAListViewListener;

/**
 * A LinearLayout that hosts the list or grid declared by a component, with optional
 * pull to refresh support.
 */
public class MIAListView extends LinearLayout implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * MIAListComponent compares the declared component type to this value to choose this view.
     */
    public static String LIST_TYPE = "table_view";

    /**
     * The three names below are matched case-sensitively with compareTo in init.
     */
    private static final String COMPONENT_GRID_VIEW_NAME = "grid_view";

    private static String COMPONENT_LIST_VIEW_NAME = "list_view";

    private static String COMPONENT_SRL_NAME = "list_pull_refresh";

    @SuppressWarnings("unused")
    // Not used for now
    private static String COMPONENT_CL_NAME = "list_continuous_load";

    private OnListComponentListener onListComponentListener;

    private ComponentModel model;

    private OnMIAListViewListener onMIAListViewListener;

    private View list;

    /**
     * One params object is shared by whichever list is built, so it fills this view.
     */
    private LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

    public MIAListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MIAListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MIAListView(Context context) {
        super(context);
    }

    public OnMIAListViewListener getOnMIAListViewListener() {
        return onMIAListViewListener;
    }

    public void setOnMIAListViewListener(OnMIAListViewListener onMIAListViewListener) {
        this.onMIAListViewListener = onMIAListViewListener;
    }

    /**
     * Refresh the list adapter that is set
     */
    public void refreshAdapter(BaseAdapter adapter) {

        // Nothing is installed while list is null, that is before setComponent or when the
        // component name matched neither list type.
        if (list != null) {
            if (list instanceof ListView) {

                ((ListView) list).setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }

            if (list instanceof GridView) {
                ((GridView) list).setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }

        } else new Exception(
                "refreshAdapter() called before setupView() , check your implementation");
    }

    /**
     * Method public for assign "declared component" to the MIAAgent. It receives the
     * MIAComponent XML data description to configure the object instantiation.
     *
     * @param component ComponentModel the custom XML representation of MIAComponent
     */
    public void setComponent(ComponentModel component) {
        this.init(component);
    }

    /**
     * This method is called when the "declared component" is set.
     *
     * @param component ComponentModel the custom XML representation of MIAComponent
     */
    private void init(ComponentModel component) {

        // This view always fills its parent, replacing any layout params set by the caller.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        try {
            /**
             * Verifies that the component has arguments
             */

            component.getArgs().getType();

        } catch (Exception e) {
            Logger.logD(MIAListView.class.getSimpleName(), e);
        }

        this.model = component;

        // A name other than list_view or grid_view leaves list null, and init ends by logging
        // instead of adding a child.
        if (component.getName().compareTo(COMPONENT_LIST_VIEW_NAME) == 0) {

            list = new MIACustomListView(getContext());

            // divider_size is given in dp; for example 1 on a display with density 3.0 gives a
            // 3-pixel divider.
            int divider_size = component.getArgs().getDivider_size();

            divider_size = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, divider_size, getResources()
                            .getDisplayMetrics());

            ((MIACustomListView) list).setDivider(new ColorDrawable(
                    ColorParser.parseColor("777777")));
            ((MIACustomListView) list).setDividerHeight(divider_size);

            list.setLayoutParams(params);

            ((MIACustomListView) list)
                    .setOnListListener(new OnListListener() {

                        @Override
                        public void onItemSelectedListener(int position) {
                        }

                        @Override
                        public void onItemLongPressListener(int position) {
                        }

                        @Override
                        public void onItemClickedListener(int position) {
                            // The listener is read at click time, so it may be set after
                            // setComponent but must be set before the first click.
                            onMIAListViewListener.onItemClickListener(position);
                        }

                    });

            ((MIACustomListView) list).setup();

        }

        // The grid shares the click path but gets no divider and no pull support.
        if (component.getName().compareTo(COMPONENT_GRID_VIEW_NAME) == 0) {
            list = new GridView(getContext());
            list.setLayoutParams(params);

            ((GridView) list)
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Emit the click event to the parent
                            onMIAListViewListener.onItemClickListener(position);
                        }
                    });

        }

        // Any child named list_pull_refresh turns on pull mode, and the cast requires that the
        // list_view branch built the list.
        if (component.getComponents() != null && component.getComponents().length > 0) {

            for (ComponentModel model : component.getComponents()) {

                if (model.getName().compareTo(COMPONENT_SRL_NAME) == 0) {
                    // 1 switches the list to pull to refresh mode
                    ((MIACustomListView) list).setType(1);
                    ((MIACustomListView) list).setOnPullToRefreshActionListener(new OnPullToRefreshActionListener() {

                        @Override
                        public void onActionUp() {
                            // onListComponentListener is read at gesture time and must be set
                            // before the first pull.
                            onListComponentListener.onPtrActionUp();
                        }

                        @Override
                        public void onActionDown() {
                            onListComponentListener.onPtrActionDown();
                        }
                    });
                    ((MIACustomListView) list).setup();
                }

            }

        }

        /**
         * Append the Component to the View Container
         */
        if (list != null)
            this.addView(list);
        else
            try {
                // Throwing and catching at once only records a stack trace in the log; no child is
                // added.
                throw new Exception("list component not found");
            } catch (Exception e) {
                Logger.logD(MIAListView.class.getSimpleName(), e);
            }

    }

    /**
     * Both this SwipeRefreshLayout callback and onRefreshComplete only end the custom list's
     * loading state, and both need the list_view branch.
     */
    @Override
    public void onRefresh() {
        ((MIACustomListView) list).onLoadingComplete();
    }

    /**
     * When the list refresh operation is complete then refresh the view
     */
    public void onRefreshComplete() {
        ((MIACustomListView) list).onLoadingComplete();
    }

    public OnListComponentListener getOnListComponentListener() {
        return onListComponentListener;
    }

    public void setOnListComponentListener(OnListComponentListener onListComponentListener) {
        this.onListComponentListener = onListComponentListener;
    }

    /**
     * gets the generated component reference : a subtype of "View" that is
     * generated as subproducts of specifiation
     *
     * @return View return another component type ex. listView or GridView
     */
    public View getList(){
        // Returns the ListView or GridView built by setComponent, or null before it runs.
        return list;
    }

}
