/*
 * Keeps a map of registered components keyed by component id, each with its name and its
 * OnMessageListener, and routes messages to them. A message can go to one id, to the first
 * component whose name matches, or to every registered component. Only dispatch by name returns
 * the listener's reply. A component must be registered before messages can reach it, and
 * unRegisterComponent removes it from all three routes.
 */
package com.zentetix.framework.components;

import com.zentetix.framework.Logger;
import com.zentetix.framework.components.listeners.OnMessageDispatcherListener;
import com.zentetix.framework.components.listeners.OnMessageListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * class dispatcher for messages exchange from component level to other
 * components
 * 
 */
public class MIAMessageDispatcher implements OnMessageDispatcherListener {

  /* hashmap data store */
  private HashMap<String, MIAComponentInfo> items = new HashMap<String, MIAComponentInfo>();

  public void registerComponent(String component_id, String component_name, OnMessageListener listener) {
    MIAComponentInfo item = new MIAComponentInfo(component_id, component_name, listener);
    // A second registration with the same id replaces the first one.
    items.put(item.getComponent_id(), item);
  }

  /*
   * (non-Javadoc)
   * @see
   * com.zentetix.framework.components.listeners.OnMessageDispatcherListener#dispatchMessageByComponentId(java.lang.String
   * , java.lang.Object)
   */
  @Override
  public void dispatchMessageByComponentId(String component_id, Object data) {

    MIAComponentInfo item = items.get(component_id);
    // For an unknown id, an exception is built and caught only so that it is logged with a stack
    // trace; nothing is delivered and the caller gets no error.
    if (item == null) {
      try {
        throw new Exception(new StringBuilder().append("ComponentID : ").append(component_id).append(" not registered").toString());
      } catch (Exception e) {
        Logger.logD(MIAMessageDispatcher.class.getSimpleName(), e);
      }
    } else {
      OnMessageListener listener = item.getOnMessageListener();
      listener.onMessageRecived(item.getComponent_id(), item.getComponent_name(), data);
    }
  }

  /**
   * Removing an id that is not registered leaves the map unchanged.
   */
  public void unRegisterComponent(String component_id) {
    items.remove(component_id);
  }

  /*
   * (non-Javadoc)
   * @see
   * com.zentetix.framework.components.listeners.OnMessageDispatcherListener#dispatchMessageByComponentName(java.lang
   * .String, java.lang.Object)
   */
  @Override
  public Object dispatchMessageByComponentName(String component_name, Object data) {
    // With nothing registered, null is returned without calling any listener.
    if (items != null && items.size() > 0) {
      Iterator<Map.Entry<String, MIAComponentInfo>> it = items.entrySet().iterator();

      while (it.hasNext()) {
        Map.Entry<String, MIAComponentInfo> entry = it.next();
        MIAComponentInfo item = entry.getValue();
        // Names match ignoring case, so "Map" matches "map"; HashMap order is not defined, so when
        // several components share a name, which single one answers is not fixed.
        if (item.getComponent_name().equalsIgnoreCase(component_name)) {
          OnMessageListener listener = item.getOnMessageListener();
          return listener.onMessageRecived(item.getComponent_id(), item.getComponent_name(), data);
        }
      }
    }

    // Null here cannot be told apart from a listener that itself returned null.
    return null;
  }

  /*
   * (non-Javadoc)
   * @see com.zentetix.framework.components.listeners.OnMessageDispatcherListener#dispatchMessageToAll(java.lang.Object)
   */
  @Override
  public void dispatchMessageToAll(Object data) {

    if (items != null && items.size() > 0) {
      Iterator<Map.Entry<String, MIAComponentInfo>> it = items.entrySet().iterator();
      // Listeners must not register or unregister components during this loop, since changing a
      // HashMap while iterating it makes the iterator throw ConcurrentModificationException.
      while (it.hasNext()) {
        Map.Entry<String, MIAComponentInfo> entry = it.next();
        MIAComponentInfo item = entry.getValue();
        OnMessageListener listener = item.getOnMessageListener();
        listener.onMessageRecived(item.getComponent_id(), item.getComponent_name(), data);
      }
    }
  }
}
