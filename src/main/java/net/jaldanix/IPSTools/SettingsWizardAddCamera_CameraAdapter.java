/*
 * Turns a list of camera entries into checkable rows that show each camera's name and its IP and
 * port, with a parallel list of Boolean choices setting each row's check state. Row views are
 * cached by position in a map instead of being reused through convertView, and
 * notifyDataSetChanged empties that cache. A Handler takes an update result string, reloads the
 * SDK device list when the reply is an empty unimsg element, closes the progress dialog and shows
 * the outcome in an alert.
 */
package net.jaldanix.IPSTools;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.jaldanix.SDK.CameraListLoadType;
import net.jaldanix.SDK.Common;

public class SettingsWizardAddCamera_CameraAdapter extends BaseAdapter {
	
	Context context;
	int ResourceId;
	List<CameraListLoadType> camera_List;
	/**
	 * The caller's own list is stored here, so values that getView pads onto it are visible to the
	 * caller.
	 */
	ArrayList<Boolean> camera_chosen = null;
	int camera_count = 0;
	
	public SettingsWizardAddCamera_CameraAdapter(Context context, int textViewResourceId, List<CameraListLoadType> objects, ArrayList<Boolean> _cameraChosen, int _camera_count)
	{
		this.context = context;
		this.ResourceId = textViewResourceId;
		this.camera_List = objects;
		this.camera_chosen = _cameraChosen;
		this.camera_count = _camera_count;
	}

	public static class cameraHolder
	{
		TextView cameraName;
		TextView cameraIP;
		CheckBox chk_selected;
		int listposition;
	}
	
	@Override
	public void notifyDataSetChanged()
	{
		// Emptying the cache first makes getView inflate fresh rows; otherwise views cached by
		// position would be handed back after the data changed.
		PosViewMap.clear();
		super.notifyDataSetChanged();
	}
	
	/**
	 * Holds one inflated view per position that has been shown. Because convertView is never used,
	 * the map grows with each distinct position displayed.
	 */
	HashMap<Integer, View> PosViewMap = new HashMap<Integer, View>();
	public boolean isNotify = false;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		View mView = null;
		cameraHolder holder = null;
		
		if(PosViewMap.get(position) == null){
			
			LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mView = layoutInflater.inflate(ResourceId, parent, false);
			
			holder = new cameraHolder();
			holder.cameraName = (TextView) mView.findViewById(R.id.camera_name);
			holder.cameraIP = (TextView) mView.findViewById(R.id.camera_ip);
			holder.chk_selected = (CheckBox) mView.findViewById(R.id.chk_addCamera);			
			holder.cameraName.setTextColor(Color.WHITE);
			holder.cameraIP.setTextColor(Color.LTGRAY);

			holder.listposition = position;
		
			PosViewMap.put(position, mView);
			mView.setTag(holder);
		}
		else
		{
			mView = PosViewMap.get(position);
			holder = (cameraHolder) mView.getTag();
		}
		

		
		CameraListLoadType tmp = getItem(position);
		
		holder.cameraName.setText(tmp.DeviceName);
		holder.cameraIP.setText(tmp.NetworkIP + ":" + tmp.NetworkPort);
		// Stops the checkbox from taking focus, so clicks on the row can still reach the list
		// item.
		holder.chk_selected.setFocusable(false);
		
		// Appends false entries until camera_chosen reaches position+1 entries, so the row shows
		// the stored choice for its position.
		while(camera_chosen.size() < position+1)
			camera_chosen.add(false);
		
		// For example, position 3 with an empty list adds four false entries, so the row shows as
		// unchecked.
		holder.chk_selected.setChecked(camera_chosen.get(position));
		
		return mView;
	}

	@Override
	public int getCount() {
		return camera_List.size();
	}

	@Override
	public CameraListLoadType getItem(int position) {
		return camera_List.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	///-----update result
	ProgressDialog m_progressDialogLoading;
	
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			String showResule ;
			// msg.obj must be a String.
			String res = (String)msg.obj;
			Log.i("Camera","Update Result = " + res);
			
			// Only this exact reply, ignoring case, counts as success. The device detail array is
			// cleared before LoadDeviceList is called.
			if(res.equalsIgnoreCase("<unimsg></unimsg>") == true)
			{				
				showResule = context.getString(R.string.lblUpdateSuccess);
				Common.m_pSDK.m_DeviceDetailArray.clear();
				Common.m_pSDK.LoadDeviceList();
		
		
			}
			else
			{
				showResule = context.getString(R.string.lblUpdateFailed); 
			}
			
			// m_progressDialogLoading must be assigned before any message arrives here.
			if (m_progressDialogLoading.isShowing())
				m_progressDialogLoading.dismiss();
			
			new AlertDialog.Builder(context).
				setIcon(android.R.drawable.ic_dialog_info).
				setTitle(R.string.lblAddCamera).
				setMessage(showResule).
				setPositiveButton(android.R.string.ok, null).
				show();
			
		}
		
	};

}
