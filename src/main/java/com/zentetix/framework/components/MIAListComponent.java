/*
 * A fragment that shows a component's rows as a vertical list or grid (MIAListView) or as a
 * collection (MIACollectionView), with optional header fragments above it. onCreateView builds a
 * vertical container, adds headers, passes child components to the container listener, picks the
 * list view from the declared type and direction and requests the first data; onDataChanged then
 * parses each answer and installs a fresh adapter on the UI thread. Pull gestures return through
 * onPtrActionUp and onPtrActionDown to ask for a reload or the next page, and a row click copies
 * the row into the activity intent, broadcasts it and triggers routing and segue messages.
 */
package com.zentetix.framework.components;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zentetix.framework.JSONParser;
import com.zentetix.framework.Logger;
import com.zentetix.framework.components.ComponentWrapper.ComponentModel;
import com.zentetix.framework.components.listeners.OnListComponentListener;
import com.zentetix.framework.components.listeners.OnMIAComponentContainerListener;
import com.zentetix.framework.components.listeners.OnMIAListViewListener;
import com.zentetix.framework.components.listeners.OnServiceComponentListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;

/**
 * <h1>The MIAListComponent Class</h1>
 * A MIAListComponent shows the component data as a scrolling list, a grid or a horizontal collection,
 * with an optional header component.
 *
 * @instancevariable list the component that will be used as a list/grid
 */
public class MIAListComponent extends MIABaseFragmentComponent implements OnListComponentListener,
        OnMIAListViewListener, MIAListAdapter.OnAdapterListener {

    /**
     * Holds an MIAListView or an MIACollectionView chosen in onCreateView; onDataChanged checks
     * its runtime type to pick the matching adapter.
     */
    private View list;

    /**
     * Vertical root returned by onCreateView: header containers first, then the list.
     */
    private LinearLayout container;

    /**
     * byRef : models Holds the DataModel for the current component
     */
    private DataModel models;

    /**
     * nextRequested : a next page was asked (onPtrActionDown) and has not arrived
     */
    private boolean nextRequested;

    /**
     * styles_component : the styles given to the component child views
     */
    private HashMap<String, Object>[] styles_component;

    /**
     * bindings : the bindings Maps
     */
    private BinderModel[] bindings;

    /**
     * header_view : the nested view to be inserted on header
     */
    private View header_view;

    /**
     * inflater : the layout inflater managers shares on the view
     */
    private LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vcontainer, Bundle savedInstanceState) {

        this.inflater = inflater;

        // A new container is built on each call, so headers and list are rebuilt whenever the view
        // is recreated.
        container = new LinearLayout(getActivity());
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.setOrientation(LinearLayout.VERTICAL);

        // Headers go in before the list so they sit above it, and addHeader needs container to
        // exist already.
        addHeader();
        /*
         * loads the list with a specific LinearLayout Manager
		 */
        String type = component.getArgs().getType();
        // type must be non-null, and direction too when type is the collection type, because both
        // are compared below without null checks.
        String direction = component.getArgs().getDirection();

        // Cached for the adapters that onDataChanged builds for each answer.
        styles_component = component.getArgs().getStyles_component();
        bindings = component.getArgs().getBindings();

        ComponentModel[] components = component.getComponents();


        // Every child is passed on here, including any list_header child that addHeader already
        // turned into a fragment.
        if (components != null && components.length > 0) {
            for (int i = 0, len = components.length; i < len; i++) {
                // The container registers the service, so a segue router declared as a list child
                // receives the list's routes.
                onMIAComponentContainerListener.onFetchServiceComponents(components[i]);
            }
        }

        // A collection type uses the horizontal collection only for direction "horizontal" in any
        // case; any other direction gets the vertical list.
        if (type.compareToIgnoreCase(MIACollectionView.COLLECTION_TYPE) == 0) {

            if (direction.compareToIgnoreCase("horizontal") == 0) {
                list = getHorizontalList();
            } else {
                list = getVerticalList();
            }
        }

        // The list type gets MIAListView, which itself builds a ListView or a GridView from the
        // component name.
        if (type.compareToIgnoreCase(MIAListView.LIST_TYPE) == 0)
            list = getVerticalList();

        container.addView(list);

        // The first request passes false, the same flag as a pull-up reload, while the next-page
        // request in onPtrActionDown passes true.
        onMIADataDispatcherListener.onRequestComponentData(component.getUid(), component.getTarget_uid(), false);

        // The base implementation runs after the container is built; its returned view is ignored
        // and the container is returned instead.
        super.onCreateView(inflater, vcontainer, savedInstanceState);

        // Styles are applied to the root only once headers and list are inside it.
        bindStyle(container);

        return container;
    }


    /**
     * fetches any declared service components on parsed component
     */
    private void fetchServiceComponents(ComponentModel component) {

        // The service list is read from the asset components_service_list.json only while the
        // shared map is still null, so later calls reuse it; a read error is logged and leaves the
        // map null.
        if (components_service_list == null)
            try {
                components_service_list = (HashMap<String, String>) JSONParser.getInstance().parse(getActivity()
                        .getAssets().open("components_service_list.json"), HashMap.class);
            } catch (IOException e) {
                Logger.logD(MIAListComponent.class.getSimpleName(), e);
            }

        // A null or empty map skips registration entirely.
        if (components_service_list != null && components_service_list.size() > 0) {

            String component_id = component.getUid();
            // The component name selects a class name; a name missing from the map gives null,
            // which makes Class.forName throw, and the last catch logs it.
            String classPath = components_service_list.get(component.getName());

            Class<MIABaseServiceComponent> classDelegate = null;

            try {
                classDelegate = (Class<MIABaseServiceComponent>) Class.forName(classPath);

                // newInstance needs an accessible no-argument constructor; without one the
                // exception is logged and nothing is registered.
                MIABaseServiceComponent component_instance = classDelegate.newInstance();

                component_instance.setContext(getActivity());

                component_instance.setActivity(getActivity());

                component_instance.setComponent(component);

                component_instance.setOnMIAComponentListener(onMIAComponentContainerListener);

                component_instance.setMessageDispatcher(messageDispatcher);

                component_instance.setDataDispatcher(dataDispatcher);

                component_instance.setOnMessageDispatcherListener(messageDispatcher);

                // Registration with the message dispatcher and then the data dispatcher happens
                // before start, so the instance is reachable by uid from the moment it starts.
                messageDispatcher.registerComponent(component.getUid(), component.getName(), component_instance);

                component_instance.setOnMIADataDispatcherListener(dataDispatcher.getOnMIADataDispatcherListener());

                dataDispatcher.addComponent(component.getUid(), component.getTarget_uid(), component_instance);

                // start runs after every setter, so it can rely on activity and both dispatchers,
                // as the loading dialog component's start does with activity.
                component_instance.start();

                //register callback by target
                HashMap<String, OnServiceComponentListener> componentCallback = componentsServiceCallback.get(component
                        .getTarget_uid());

                // Only the first service for a target creates the callback map; when a map already
                // exists for that target, this instance's listener is not added to it.
                if (componentCallback == null) {
                    componentCallback = new HashMap<String, OnServiceComponentListener>();
                    componentCallback.put(component_id, component_instance.getOnServiceComponentListener());
                    componentsServiceCallback.put(component.getTarget_uid(), componentCallback);
                }


            } catch (ClassNotFoundException e) {

                Logger.logD(MIABaseComponentContainer.class.getSimpleName(), e);

            } catch (InstantiationException e) {

                Logger.logD(MIABaseComponentContainer.class.getSimpleName(), e);

            } catch (IllegalAccessException e) {

                Logger.logD(MIABaseComponentContainer.class.getSimpleName(), e);

            } catch (Exception e) {

                Logger.logD(MIABaseComponentContainer.class.getSimpleName(), e);

            }

        }

    }


    /**
     * add an optional header component by specification
     */
    private void addHeader() {
        ComponentModel[] components = component.getComponents();

        if (components != null && components.length > 0) {

            // Every child named list_header in any case gets its own header container and
            // fragment, added in declaration order.
            for (int i = 0, len = components.length; i < len; i++) {
                ComponentModel component = components[i];
                //verifica se é header :
                if (component.getName().compareToIgnoreCase("list_header") == 0) {

                    LinearLayout headerContainer = new LinearLayout(context);
                    // The fixed id is what the child fragment transaction below uses as its target
                    // container.
                    headerContainer.setId(33322456);
                    headerContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    // container must already exist, which is why onCreateView creates it before
                    // calling addHeader.
                    container.addView(headerContainer);

                    // The header fragment builds its view from the child model's own args, not
                    // from this list's data.
                    MIAListHeaderComponent componentHeader = new MIAListHeaderComponent();

                    componentHeader.setComponent(component);

                    // The child fragment manager ties the header to this fragment's lifetime;
                    // commit is asynchronous, so the header view appears after this method
                    // returns.
                    this.getChildFragmentManager().beginTransaction().replace(headerContainer.getId(), componentHeader, null).commit();

                }
            }
        }
    }

    /**
     * adds a vertical list component for the current component declaration
     */
    private View getVerticalList() {
        // This fragment answers both the row clicks from OnMIAListViewListener and the pull
        // gestures from OnListComponentListener.
        MIAListView list = new MIAListView(getActivity());
        list.setOnMIAListViewListener(this);
        list.setComponent(component);
        list.setOnListComponentListener(this);
        return list;
    }

    /**
     * adds a horizontal list component for the current component declaration
     */
    private View getHorizontalList() {
        // Only the list-component listener is set; no click listener is attached to the collection
        // view here.
        MIACollectionView list = new MIACollectionView(context, component);
        list.setOnListComponentListener(this);
        return list;
    }

    @Override
    public void onDataChanged(String targetId, String data) {
        // Parsing happens on the calling thread. Only the adapter swap is posted to the UI thread,
        // since views may only be touched there. Each call builds a fresh adapter. After a next
        // page the data source hands the rows loaded before and the page's.
        models = (DataModel) JSONParser.getInstance().parse(data, DataModel.class);
        // Any answer clears the pending next-page flag, so a later pull-down can ask again.
        nextRequested = false;

        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The parent styles become the adapter's default style and styles_component
                    // its per-row styles; passing this fragment as listener lets view_model
                    // replace row views.
                    if (list instanceof MIAListView) {
                        MIAListAdapter adapter = new MIAListAdapter(getActivity(), models, component,
                                styles, styles_component, bindings, MIAListComponent.this);
                        ((MIAListView) list).refreshAdapter(adapter);
                        ((MIAListView) list).onRefreshComplete();
                    }

                    // The collection view gets its adapter first, then refreshAdapter redraws from
                    // it.
                    if (list instanceof MIACollectionView) {

                        ((MIACollectionView) list).setAdapter(new MIACollectionAdapter(getActivity(), models, component, styles));
                        ((MIACollectionView) list).refreshAdapter();
                    }


                }
            });
        } catch (Exception e) {
            // getActivity returns null once the fragment is detached, so the post throws and the
            // exception is only logged here.
            Logger.logD(MIAListComponent.class.getSimpleName(), e);

        }

    }

    /**
     * public method that returns owner listener
     */
    public OnMIAComponentContainerListener getOnMIAListListener() {
        return onMIAComponentContainerListener;
    }

    /**
     * public method for sets the listener
     */
    public void setOnMIAListListener(OnMIAComponentContainerListener onMIAListListener) {
        // onCreateView uses this listener to pass on children and onItemClickListener uses it to
        // route, so it must be set before either runs.
        this.onMIAComponentContainerListener = onMIAListListener;
    }

    @Override
    public void onParamsRequired() {
        // A params request is answered at once with null params for this component and its target.
        onMIADataDispatcherListener.onParamsRetrived(component.getUid(), component.getTarget_uid(), null);
    }

    @Override
    public void onPtrActionUp() {
        // A pull-up reloads from the start and clears any pending next-page request, so the
        // following pull-down may ask again.
        nextRequested = false;
        onMIADataDispatcherListener.onRequestComponentData(component.getUid(), component.getTarget_uid(), false);
    }

    @Override
    public void onPtrActionDown() {
        // A pull-down requests the next page, once, when the last answer named one.
        if (nextRequested || models == null || models.getNext().length() == 0)
            return;
        // The flag blocks repeated pull-downs until onDataChanged or onPtrActionUp clears it; two
        // pull-downs before an answer send one request.
        nextRequested = true;
        onMIADataDispatcherListener.onRequestComponentData(component.getUid(), component.getTarget_uid(), true);
    }

    @Override
    public void applyStyle(HashMap<String, String> styles) {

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
    public void onItemClickListener(int position) {
        try {

            // The clicked row's key-value map drives every step below.
            HashMap<String, Object> data = models.getDataByPosition(position);

		/* Returning data on intent when available */

            try {

                // Only String, Double, Float and Integer values are copied as extras, replacing
                // extras with the same key; any other value type is skipped and errors here are
                // swallowed so the click still dispatches.
                Intent intent = getActivity().getIntent();

                Set<Map.Entry<String, Object>> pairs = data.entrySet();
                Iterator<Map.Entry<String, Object>> it = pairs.iterator();
                while (it.hasNext()) {
                    Map.Entry<String, Object> pairs2 = it.next();
                    String key = pairs2.getKey();
                    Object value = pairs2.getValue();

                    if (value instanceof String)
                        intent.putExtra(key, (String) value);

                    if (value instanceof Double)
                        intent.putExtra(key, (Double) value);

                    if (value instanceof Float)
                        intent.putExtra(key, (Float) value);

                    if (value instanceof Integer)
                        intent.putExtra(key, (Integer) value);

                }

                // Setting the intent back on the activity makes later getIntent calls see the
                // clicked row's values.
                getActivity().setIntent(intent);

            } catch (Exception e) {
            }

            // The first broadcast carries the row to every registered component under the name
            // onItemClickListener.
            MessageModel model = new MessageModel(data, null, "onItemClickListener");

            /**
             * Dispatch event on cell click
             */
            onMessageDispatcherListener.dispatchMessageToAll(model);

            // segue_route must be a String if present, or the cast throws and the outer catch ends
            // the click; a missing or empty value falls back to "#".
            String router_id = (String) data.get("segue_route");

            if (router_id == null || router_id.length() == 0)
                router_id = "#";

            // Routing receives this component's uid and target, the route id and the clicked
            // position.
            onMIAComponentContainerListener.onDispatchRouter(component.getUid(), component.getTarget_uid(), router_id,
                    position);

            // After routing, detail_segue receives the JSON {"dispatch":true} and then
            // segue_to_instance a dispatch_instance message, in that order.
            HashMap<String, Boolean> val = new HashMap<String, Boolean>(1);
            val.put("dispatch", true);
            onMessageDispatcherListener.dispatchMessageByComponentName("detail_segue", JSONParser
                    .getInstance().encode(val));

            model = new MessageModel(null, null,
                    "dispatch_instance");
            onMessageDispatcherListener
                    .dispatchMessageByComponentName("segue_to_instance",
                            model);

        } catch (Exception e) {
            Logger.logD(MIAListComponent.class.getSimpleName(), e);
        }
    }

    @Override
    public Object onMessageRecived(String componentId, String componentName, Object message) {
        // Messages addressed to this list are ignored and answered with null.
        return null;
    }

    @Override
    public View onLoadView(View item, HashMap<String, Object> data) {
        // verifies if view_model is available
        MessageModel model = new MessageModel(item, data, "onLoadView");

        // Each row view is offered to the component named view_model; its answer must be a View or
        // null, or the cast throws, and MIAListAdapter keeps the bound row when it is null.
        Object returnMessage = onMessageDispatcherListener
                .dispatchMessageByComponentName("view_model",
                        model);

        return (View) returnMessage;
    }

}
