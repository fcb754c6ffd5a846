/*
 * Abstract base for components that have no view. It keeps the same injected configuration as the
 * fragment base (component model, settings, callback maps, dispatchers, listeners) plus an
 * Activity supplied from outside. Both constructors end in initBase, which points
 * onServiceComponentListener at the component itself until a setter replaces it. The container
 * injects what a subclass needs and then calls start(), the subclass's entry point; the category
 * cursor, for example, reads component, the container listener and getActivity() inside start().
 */
package com.zentetix.framework.components;

import android.app.Activity;
import android.content.Context;

import com.zentetix.framework.components.listeners.OnComponentListener;
import com.zentetix.framework.components.listeners.OnMIAComponentContainerListener;
import com.zentetix.framework.components.listeners.OnMIADataDispatcherListener;
import com.zentetix.framework.components.listeners.OnMessageDispatcherListener;
import com.zentetix.framework.components.listeners.OnMessageListener;
import com.zentetix.framework.components.listeners.OnServiceComponentListener;

import java.util.HashMap;

public abstract class MIABaseServiceComponent
        implements OnComponentListener, OnServiceComponentListener, OnMessageListener {

    public OnMessageDispatcherListener onMessageDispatcherListener;
    public OnMIADataDispatcherListener onMIADataDispatcherListener;
    public OnMIAComponentContainerListener onMIAComponentContainerListener;
    /**
     * Set to this by initBase during construction, so anyone asking for the service listener
     * reaches the component unless setOnServiceComponentListener swaps it.
     */
    public OnServiceComponentListener onServiceComponentListener;
    public HashMap<String, String> app_settings = new HashMap<String, String>();

    public HashMap<String, HashMap<String, OnServiceComponentListener>> componentsServiceCallback = new HashMap<String, HashMap<String, OnServiceComponentListener>>();
    public HashMap<String, OnComponentListener> componentsCallback;
    public HashMap<String, String> components_service_list;
    public ComponentWrapper.ComponentModel component;
    public Context context;
    public MIAMessageDispatcher messageDispatcher;
    public MIADataDispatcher dataDispatcher;
    /**
     * A plain field, not a Fragment's host: it is null until setActivity is called, and
     * getActivity() just returns it.
     */
    public Activity activity;

    /**
     * Leaves every field except app_settings, componentsServiceCallback and the self-reference
     * from initBase null; setters must fill the rest before start() reads them.
     */
    public MIABaseServiceComponent() {
        initBase();
    }

    /**
     * Public, so a subclass or the container can call it again to restore the self-reference after
     * the listener has been replaced.
     */
    public void initBase() {
        onServiceComponentListener = this;
    }

    /**
     * Runs after injection; implementations read the stored fields instead of receiving arguments.
     */
    abstract public void start();

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public HashMap<String, HashMap<String, OnServiceComponentListener>> getComponentsServiceCallback() {
        return componentsServiceCallback;
    }

    public void setComponentsServiceCallback(HashMap<String, HashMap<String, OnServiceComponentListener>> componentsServiceCallback) {
        this.componentsServiceCallback = componentsServiceCallback;
    }

    /**
     * Unlike the fragment base it takes no data dispatcher listener or styles, so
     * onMIADataDispatcherListener stays null until its setter runs; initBase is called after every
     * field is assigned.
     */
    public MIABaseServiceComponent(ComponentWrapper.ComponentModel component,
                                   HashMap<String, String> app_settings,
                                   OnMIAComponentContainerListener onMIAComponentContainerListener, Context context,
                                   HashMap<String, OnComponentListener> componentsCallback,
                                   OnMessageDispatcherListener onMessageDispatcherListener) {
        this.component = component;
        this.app_settings = app_settings;
        this.onMessageDispatcherListener = onMessageDispatcherListener;
        this.onMIAComponentContainerListener = onMIAComponentContainerListener;
        this.context = context;
        this.componentsCallback = componentsCallback;
        initBase();
    }

    public MIAMessageDispatcher getMessageDispatcher() {
        return messageDispatcher;
    }

    public HashMap<String, String> getComponents_service_list() {
        return components_service_list;
    }

    public void setComponents_service_list(HashMap<String, String> components_service_list) {
        this.components_service_list = components_service_list;
    }

    public void setMessageDispatcher(MIAMessageDispatcher messageDispatcher) {
        this.messageDispatcher = messageDispatcher;
    }

    public OnServiceComponentListener getOnServiceComponentListener() {
        return onServiceComponentListener;
    }

    public MIADataDispatcher getDataDispatcher() {
        return dataDispatcher;
    }

    public void setDataDispatcher(MIADataDispatcher dataDispatcher) {
        this.dataDispatcher = dataDispatcher;
    }

    public void setOnServiceComponentListener(OnServiceComponentListener onServiceComponentListener) {
        this.onServiceComponentListener = onServiceComponentListener;
    }

    public OnMIADataDispatcherListener getOnMIADataDispatcherListener() {
        return onMIADataDispatcherListener;
    }

    public void setOnMIADataDispatcherListener(OnMIADataDispatcherListener onMIADataDispatcherListener) {
        this.onMIADataDispatcherListener = onMIADataDispatcherListener;
    }

    public ComponentWrapper.ComponentModel getComponent() {
        return component;
    }

    public void setComponent(ComponentWrapper.ComponentModel component) {
        this.component = component;
    }

    public HashMap<String, String> getApp_settings() {
        return app_settings;
    }

    public void setApp_settings(HashMap<String, String> app_settings) {
        this.app_settings = app_settings;
    }

    /**
     * This pair and getOnMIAComponentContainerListener/setOnMIAComponentContainerListener below
     * read and write the same field.
     */
    public OnMIAComponentContainerListener getOnMIAComponentListener() {
        return onMIAComponentContainerListener;
    }

    public void setOnMIAComponentListener(OnMIAComponentContainerListener onMIAComponentContainerListener) {
        this.onMIAComponentContainerListener = onMIAComponentContainerListener;
    }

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

    public OnMIAComponentContainerListener getOnMIAComponentContainerListener() {
        return onMIAComponentContainerListener;
    }

    public void setOnMIAComponentContainerListener(OnMIAComponentContainerListener onMIAComponentContainerListener) {
        this.onMIAComponentContainerListener = onMIAComponentContainerListener;
    }

    public OnMessageDispatcherListener getOnMessageDispatcherListener() {
        return onMessageDispatcherListener;
    }

    public void setOnMessageDispatcherListener(OnMessageDispatcherListener onMessageDispatcherListener) {
        this.onMessageDispatcherListener = onMessageDispatcherListener;
    }
}
