/*
 * Abstract fragment base for configurable UI components: it holds the component model, app
 * settings, a style map, callback maps, dispatchers and listener hooks, and leaves applyStyle to
 * subclasses. A container injects these through the full constructor or the setters. Styles are
 * keyed by view tag: bindStyle walks the whole map over an inflated view, while applyStyleByView
 * styles one view from its own tag. Subclasses such as the button read component inside
 * onCreateView, so it must be set before the view is created.
 */
package com.zentetix.framework.components;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.Logger;
import com.zentetix.framework.MIAUserSessionManager;
import com.zentetix.framework.Utils;
import com.zentetix.framework.components.listeners.OnComponentListener;
import com.zentetix.framework.components.listeners.OnMIAComponentContainerListener;
import com.zentetix.framework.components.listeners.OnMIADataDispatcherListener;
import com.zentetix.framework.components.listeners.OnMessageDispatcherListener;
import com.zentetix.framework.components.listeners.OnMessageListener;
import com.zentetix.framework.components.listeners.OnServiceComponentListener;

import java.util.HashMap;

public abstract class MIABaseFragmentComponent extends Fragment
        implements OnComponentListener, MIAUserSessionManager.OnSessionChangeListener, OnMessageListener {

    public OnMessageDispatcherListener onMessageDispatcherListener;
    public OnMIADataDispatcherListener onMIADataDispatcherListener;
    public OnMIAComponentContainerListener onMIAComponentContainerListener;

    /**
     * Starts empty for the no-argument path; the full constructor and setApp_settings replace the
     * reference with the caller's map instead of adding entries.
     */
    public HashMap<String, String> app_settings = new HashMap<String, String>();
    /**
     * Maps a view tag, or "#" for the root view, to that view's style rules; bindStyle expects
     * every value to be a LinkedTreeMap, the shape Gson gives nested JSON objects.
     */
    public HashMap<String, Object> styles = new HashMap<String, Object>();
    public HashMap<String, HashMap<String, OnServiceComponentListener>> componentsServiceCallback = new HashMap<String, HashMap<String, OnServiceComponentListener>>();
    public HashMap<String, OnComponentListener> componentsCallback;
    /**
     * This and bindings are filled only by setComponent from the component's args; they stay null
     * when the args are null or when the component came in through the constructor.
     */
    public HashMap<String, Object>[] styles_component;
    public com.zentetix.framework.components.BinderModel[] bindings;

    public ComponentWrapper.ComponentModel component;
    public HashMap<String, String> components_service_list;
    public MIAMessageDispatcher messageDispatcher;
    public MIADataDispatcher dataDispatcher;

    public Context context;

    /**
     * No-argument form, which Android needs to re-create a fragment; every field except the three
     * pre-initialised maps stays null until the setters run.
     */
    public MIABaseFragmentComponent() {
    }

    /**
     * Stores each reference as given; it does not fill styles_component or bindings (only
     * setComponent does), and it leaves the dispatchers and components_service_list null.
     */
    public MIABaseFragmentComponent(ComponentWrapper.ComponentModel component,
                                    OnMIADataDispatcherListener onMIADataDispatcherListener,
                                    HashMap<String, String> app_settings,
                                    OnMIAComponentContainerListener onMIAComponentContainerListener,
                                    HashMap<String, Object> styles, Context context,
                                    HashMap<String, OnComponentListener> componentsCallback,
                                    OnMessageDispatcherListener onMessageDispatcherListener) {
        this.component = component;
        this.onMIADataDispatcherListener = onMIADataDispatcherListener;
        this.onMessageDispatcherListener = onMessageDispatcherListener;
        this.app_settings = app_settings;
        this.onMIAComponentContainerListener = onMIAComponentContainerListener;
        this.styles = styles;
        this.context = context;
        this.componentsCallback = componentsCallback;
    }

    public ComponentWrapper.ComponentModel getComponent() {
        return component;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the plain Fragment result, so subclasses inflate their own layout and may ignore
        // this value, as the button component does.
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    /**
     * Besides storing the model, caches its style list and bindings from the args so both match
     * the current component; with null args both become null.
     */
    public void setComponent(ComponentWrapper.ComponentModel component) {
        this.component = component;

        styles_component = component.getArgs() != null ? component.getArgs().getStyles_component() : null;

        bindings = component.getArgs() != null ? component.getArgs().getBindings() : null;
    }

    public HashMap<String, String> getApp_settings() {
        return app_settings;
    }

    public void setApp_settings(HashMap<String, String> app_settings) {
        this.app_settings = app_settings;
    }

    public HashMap<String, String> getComponents_service_list() {
        return components_service_list;
    }

    public HashMap<String, HashMap<String, OnServiceComponentListener>> getComponentsServiceCallback() {
        return componentsServiceCallback;
    }

    public void setComponentsServiceCallback(HashMap<String, HashMap<String, OnServiceComponentListener>> componentsServiceCallback) {
        this.componentsServiceCallback = componentsServiceCallback;
    }

    public void setComponents_service_list(HashMap<String, String> components_service_list) {
        this.components_service_list = components_service_list;
    }

    public MIAMessageDispatcher getMessageDispatcher() {
        return messageDispatcher;
    }

    public void setMessageDispatcher(MIAMessageDispatcher messageDispatcher) {
        this.messageDispatcher = messageDispatcher;
    }

    public MIADataDispatcher getDataDispatcher() {
        return dataDispatcher;
    }

    public void setDataDispatcher(MIADataDispatcher dataDispatcher) {
        this.dataDispatcher = dataDispatcher;
    }

    public HashMap<String, Object> getStyles() {
        return styles;
    }

    public OnComponentListener getComponentListener() {
        return this;
    }

    public void setStyles(HashMap<String, Object> styles) {
        this.styles = styles;
    }

    /**
     * Looks up the style entry keyed by the view's own tag and hands it to MIAStyler. Any
     * exception, such as a tag that is not a String or an entry that is not a LinkedTreeMap, is
     * logged and the view is left as it was.
     */
    public void applyStyleByView(View view) {

        try {

            LinkedTreeMap<String, Object> st = (LinkedTreeMap<String, Object>) styles.get((String) view.getTag());
            MIAStyler.bindStyle(getActivity(), view, Utils.parseLinkedTreeMapToHashMap(st));

        } catch (Exception e) {
            Logger.logD("MIAImageComponent", e);
        }
    }

    public void bindStyle(View view) {

        // Converts the style map so it can be walked as LinkedTreeMap entries; a null or empty
        // result styles nothing.
        LinkedTreeMap<String, Object> rule = Utils.parseHashMapToLinkedTreeMap(styles);


        if (rule != null && rule.entrySet() != null && rule.entrySet().size() > 0) {
            for (java.util.Map.Entry<String, Object> entry : rule.entrySet()) {
                String tag = entry.getKey();
                // Unlike applyStyleByView there is no catch here, so a value that is not a
                // LinkedTreeMap throws ClassCastException to the caller.
                LinkedTreeMap<String, Object> value = (LinkedTreeMap<String, Object>) entry.getValue();
                View view_child;

                // "#" addresses the root view itself
                if (tag != null && tag.compareToIgnoreCase("#") == 0) {
                    MIAStyler.bindStyle(getActivity(), view, Utils.parseLinkedTreeMapToHashMap(value));
                } else {
                    // Any other key is a tag searched from view down through its children: for
                    // styles {"#": a, "title": b}, the root gets a and the view tagged "title"
                    // gets b.
                    view_child = view.findViewWithTag(tag);
                    MIAStyler.bindStyle(getActivity(), view_child, Utils.parseLinkedTreeMapToHashMap(value));
                }
            }
        }
    }

    public OnMessageDispatcherListener getOnMessageDispatcherListener() {
        return onMessageDispatcherListener;
    }

    public void setOnMessageDispatcherListener(OnMessageDispatcherListener onMessageDispatcherListener) {
        this.onMessageDispatcherListener = onMessageDispatcherListener;
    }

    public OnMIAComponentContainerListener getOnMIAComponentListener() {
        return onMIAComponentContainerListener;
    }

    public void setOnMIAComponentListener(OnMIAComponentContainerListener onMIAComponentContainerListener) {
        this.onMIAComponentContainerListener = onMIAComponentContainerListener;
    }

    /**
     * Returns the context handed to this component through the constructor or setContext, which
     * need not be the fragment's host activity.
     */
    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public HashMap<String, OnComponentListener> getComponentsCallback() {
        return componentsCallback;
    }

    public void setComponentsCallback(HashMap<String, OnComponentListener> componentsCallback) {
        this.componentsCallback = componentsCallback;
    }

    public OnMIADataDispatcherListener getOnMIADataDispatcherListener() {
        return onMIADataDispatcherListener;
    }

    public void setOnMIADataDispatcherListener(OnMIADataDispatcherListener onMIADataDispatcherListener) {
        this.onMIADataDispatcherListener = onMIADataDispatcherListener;
    }

    /**
     * Subclasses apply a flat map of style values; nothing in this class calls it.
     */
    public abstract void applyStyle(HashMap<String, String> value);
}
