/*
 * Supplies a fragment whose only view is a button that flips a boolean kept in the button's tag.
 * Each click relabels the button and sends message 1000 or 2000 to the Handler given through
 * setHandler. setHandler must be called before the first click, because the click uses the handler
 * without a null check.
 */
package com.zentetix.framework;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class SwitchSRLComponentStatus extends Fragment
{
	private Button				switchStatus;
	private Handler	handler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		switchStatus = new Button(getActivity());
		// The label starts as "Disabled" with the tag false, so the first click sets true and
		// sends 1000.
		switchStatus.setText("Disabled");
		switchStatus.setTag(false);
		switchStatus.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				boolean status = (boolean) v.getTag();
				status = status ? false : true;
				switchStatus.setTag(status);
				switchStatus.setText(status? "On SRL" : "Off SRL");
				// 1000 activates the SRL component, 2000 deactivates it
				handler.sendEmptyMessage(status ?  1000 : 2000);
			}
		});
		return switchStatus;
	}

	public Handler getHandler()
	{
		return handler;
	}

	public void setHandler(Handler handler)
	{
		this.handler = handler;
	}
}
