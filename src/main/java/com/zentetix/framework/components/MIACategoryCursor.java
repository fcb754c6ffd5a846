/*
 * Service component that reacts to category list clicks. When a clicked item has children it asks
 * the container builder to reload its configuration; otherwise it builds an Intent for the
 * configured detail screen, copies context values into it and hands it to the "detail_segue"
 * component. A plain String message is attached as "controller_args" to the current screen's own
 * intent and sent to the same segue. start() first passes each nested component model to the
 * container.
 */
package com.zentetix.framework.components;

import android.content.Intent;

import com.zentetix.framework.NavigationFactory;
import com.zentetix.framework.SQLiteHelper;
import com.zentetix.framework.Utils;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public class MIACategoryCursor extends MIABaseServiceComponent {

    private SQLiteHelper sqlHelper;

    public MIACategoryCursor() {
    }

    @Override
    public void start() {
        //init components into this cursor
        ComponentWrapper.ComponentModel [] components =  component.getComponents();

        // A null or empty array skips this; otherwise each nested model goes to the container
        // listener in array order.
        if(components!= null && components.length>0) {
            for (com.zentetix.framework.components.ComponentWrapper.ComponentModel comp : components) {
                onMIAComponentContainerListener.onFetchServiceComponents(comp);
            }
        }

        sqlHelper = SQLiteHelper.getInstance(getActivity());
    }

    @Override
    public void onDataChanged(String targetId, String data) {
    }

    @Override
    public Object onMessageRecived(String componentId, String componentName, Object message) {
        if (message instanceof MessageModel) {
            MessageModel messageWrapper = (MessageModel) message;
            Object message_ = messageWrapper.getMessage();
            String trigger_event = messageWrapper.getTrigger_event();

            // Only a HashMap payload whose trigger is onItemClickListener, in any letter case,
            // takes this branch; a map with another trigger is ignored.
            if (message_ instanceof HashMap && trigger_event.compareToIgnoreCase("onItemClickListener") == 0) {
                HashMap<String, String> hashMap = (HashMap<String, String>) message_;

                String childrens = hashMap.get("childrens");

                int childrens_count = 0;

                try {
                    // A missing or non-numeric "childrens" value leaves the count at 0, so the
                    // item is treated as a leaf: "3" reloads the configuration, while "0" or null
                    // opens the detail screen.
                    childrens_count = Integer.parseInt(childrens);
                }catch (Exception e){

                }

                if(childrens_count>0){
                    //have children, ask the container builder to update its configuration
                    MessageModel messageModel = new MessageModel("updateComponentConfiguration", null, null);
                    onMessageDispatcherListener.dispatchMessageByComponentName("component_container_builder", messageModel);
                }else{
                    //last items, dispatch to the detail controller
                    String instance = (String) component.getArgs().getContainer_target().get("instance_id");

                    Intent intent = NavigationFactory.getIntentByInstance(getActivity(), instance);

                    try {
                        // Copies this screen's uniqueid into category_id on its own intent before
                        // its extras are copied into the intent opened. When there are no extras
                        // the step is skipped and the dispatch still happens.
                        getActivity().getIntent().putExtra("category_id", getActivity().getIntent().getExtras().getString("uniqueid"));
                    }catch (Exception ex){

                    }

                    Utils.copyContextValues(getActivity(), intent);

                    MessageModel messageModel = new MessageModel(intent, null, null);

                    onMessageDispatcherListener.dispatchMessageByComponentName("detail_segue", messageModel);
                }

            }else if(message_ instanceof String){
                String conf = (String)message_;

                // putExtra returns the same Intent, so the current activity's own intent, now
                // carrying controller_args, is what gets dispatched.
                Intent intent = getActivity().getIntent().putExtra("controller_args", conf);

                MessageModel messageModel = new MessageModel(intent, null, null);

                onMessageDispatcherListener.dispatchMessageByComponentName("detail_segue", messageModel);
            }
        }
        return null;
    }

    @Override
    public void onParamsRequired() {
        // Reports this component's uid and target uid with no parameters.
        onMIADataDispatcherListener.onParamsRetrived(component.getUid(), component.getTarget_uid(), null);
    }

    @Override
    public void onDataRequired(List<NameValuePair> params, boolean request_mode) {

    }

    @Override
    public void onDispatchSegue(String value, int data_source_position) {

    }
}
