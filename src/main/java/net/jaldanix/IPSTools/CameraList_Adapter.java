/*
 * Builds the rows for the camera search results: name, IP:port and a checkbox, with each row's
 * view cached per position in PosViewMap. Ticking a box records it in the shared camera_chosen
 * list, checks the device limit and opens a dialog that edits the camera's name, account and
 * password in place. isNotify decides whether checkbox changes count as user choices: the adapter
 * sets it to true before each refresh, and the activity clears it before each tap. The handler
 * field reports the result of an update and reloads the SDK device list when it succeeds.
 */
package net.jaldanix.IPSTools;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.jaldanix.SDK.CameraListLoadType;
import net.jaldanix.SDK.Common;

public class CameraList_Adapter extends BaseAdapter{
	Context context;
	int ResourceId;
	List<CameraListLoadType> camera_List;
	View.OnTouchListener onTouchListener;
	/**
	 * The activity's selection list, indexed by row position; getView pads it with false so every
	 * shown row has an entry.
	 */
	ArrayList<Boolean> camera_chosen;
	/**
	 * Cameras already present, added to the ticked count when checking against m_nDeviceSupport.
	 */
	int camera_count;
	HashMap <Integer,View> PosViewMap = new HashMap<Integer, View>();
	ProgressDialog m_progressDialogLoading;
	/**
	 * While true, the checkbox listener ignores state changes. It is set just before each refresh,
	 * so the setChecked calls made while rebinding rows are not taken as user choices.
	 */
	public boolean isNotify = false;

	public CameraList_Adapter(Context context, int textViewResourceId, List<CameraListLoadType> objects, View.OnTouchListener _onTouchListener, ArrayList<Boolean> _cameraChosen, int _camera_count){
		super();
		this.context = context;
		ResourceId = textViewResourceId;
		camera_List = objects;
		onTouchListener = _onTouchListener;
		camera_chosen = _cameraChosen;
		camera_count = _camera_count;
	}
	
	/**
	 * 使用者呼叫adpter.notifyDataSetChanged()方法強制更新Adapter時, Adapter就會清除所有
	 * View, 重新利用View來存放資料, 這樣會出現 Holder重複取用的狀況導致錯亂
	 * 所以在呼叫Adpater的notifyDataSetChange()時, 如果沒有用這個方法來儲存View, 
	 * 會因為listview()呼叫reset()結果造成view position錯亂
	 */
	
	@Override
	   public void notifyDataSetChanged() {
	    PosViewMap.clear();
	    super.notifyDataSetChanged();
	}
	
	Handler handler = new Handler(){
         
         @Override
		public void handleMessage(Message msg) {
        	 // msg.obj must be a String. Only an exact "<unimsg></unimsg>" reply, ignoring case,
        	 // counts as success.
        	 String res=(String) msg.obj;
             Log.i ("Camera", "Update Result = " + res);
             String showResule;
			 if(res.equalsIgnoreCase("<unimsg></unimsg>")){
				 showResule =context.getString(R.string.lblUpdateSuccess);
				 
				 //更新成功後重撈IPS裝置資訊
				 Common.m_pSDK.m_DeviceDetailArray.clear();
	             // The device array is emptied first, so the reload fills an empty list.
	             Common.m_pSDK.LoadDeviceList();
	             
			 }else showResule =  context.getString(R.string.lblUpdateFailed);
			 if(m_progressDialogLoading.isShowing()) m_progressDialogLoading.dismiss();
             new AlertDialog.Builder(context)
             .setIcon(android.R.drawable.ic_dialog_info)
             .setTitle(R.string.lblAddCamera)
             .setMessage(showResule)
             .setPositiveButton(android.R.string.ok, null).show();
         }
         
	};
	    	
    
	public View getView(final int position, View convertView, final ViewGroup parent) {

		// Copied into a final local so the listeners below keep the row's position.
		final int _pos = position;
		View row;
		cameraHolder holder;
		
		// Rows are cached per position and convertView is not used; notifyDataSetChanged empties
		// the cache.
		if (PosViewMap.get (position) == null) {
		

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(ResourceId, parent ,false);

			holder = new cameraHolder();
			holder.cameraName = (TextView) row.findViewById(R.id.camera_name);
			holder.cameraIP = (TextView) row.findViewById(R.id.camera_ip);
			holder.chk_selected = (CheckBox) row.findViewById(R.id.chk_addCamera);

			holder.listposition = position;
			PosViewMap.put(position, row);
			row.setTag(holder);			

		} else {
			row = PosViewMap.get(position);
			holder = (cameraHolder) row.getTag();
		}		
		
		final CameraListLoadType item = getItem(position);

		holder.cameraName.setText(item.DeviceName);
		holder.cameraIP.setText(item.NetworkIP+":"+item.NetworkPort);

		holder.chk_selected.setOnTouchListener(onTouchListener);
		
        // A new listener replaces the old one on every bind, so it always carries the current
        // position.
        holder.chk_selected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            	if(isNotify==false){
            		
            		camera_chosen.set(_pos, isChecked);
                    Log.d("CameraList_Adapter","position = "+String.valueOf(_pos)+", value = "+isChecked);
                    
                    if(isChecked==true){
                    	// The count includes the box just ticked. For example, camera_count 3 with
                    	// two rows ticked and m_nDeviceSupport 4 gives 5 > 4, so the alert is
                    	// shown and the tick is undone.
                    	int camera_chosen_count = 0;
                    	for (int i=0;i<camera_chosen.size();i++){
                            if(camera_chosen.get(i)==true)
                            	camera_chosen_count+=1;
                        }
                    	Log.d("CameraList_Adapter", "camera_chosen_count = "+camera_chosen_count);
                        if(camera_count + camera_chosen_count > Common.m_pSDK.m_nDeviceSupport){
    	                	AlertDialog.Builder settingAlertDialog = new AlertDialog.Builder(context);
    	            		settingAlertDialog.setMessage(R.string.lblNoMoreCamera);
    	            		settingAlertDialog.setIcon(android.R.drawable.ic_dialog_info);
    	            		settingAlertDialog.setTitle(R.string.lblAddCamera);
    	            		settingAlertDialog.setCancelable(false);
    	            		settingAlertDialog.setPositiveButton(android.R.string.ok, null);
    	            		settingAlertDialog.show();
    	            		// setChecked(false) calls this listener again with isChecked false
    	            		// while isNotify is still false. That call records false and refreshes
    	            		// the list, and the outer call then returns.
    	            		buttonView.setChecked(false);
    	            		camera_chosen.set(_pos, false);
    	            		return;
                        }
                    	
                    	LayoutInflater inflater = LayoutInflater.from(context);
            			final View alertview = inflater.inflate(R.layout.item_device_userid_password, null);
            			
            			final EditText CameraName = (EditText)alertview.findViewById(R.id.edit_cameraid);
            			final EditText CameraUser = (EditText)alertview.findViewById(R.id.edit_userid);
            			final EditText CameraPass = (EditText)alertview.findViewById(R.id.edit_userpass);
            			
           				final CameraListLoadType item = camera_List.get(_pos);

               			// The dialog is filled with the camera's current values, so OK with no
               			// edits keeps them.
               			CameraName.setText(item.DeviceName);
               			CameraUser.setText(item.DeviceAccount);
               			CameraPass.setText(item.DevicePassword);
               			AlertDialog.Builder settingAlertDialog = new AlertDialog.Builder(context);
               			
               			settingAlertDialog.setView(alertview);
	                	settingAlertDialog.setIcon(android.R.drawable.ic_dialog_info);
	                	settingAlertDialog.setTitle(R.string.lblAddCamera);
	                	settingAlertDialog.setCancelable(false);
	                	// This empty listener is replaced after show() with a button listener of
	                	// its own. OK then no longer closes the dialog by itself, which stays open
	                	// until a valid name is entered.
	                	settingAlertDialog.setPositiveButton(android.R.string.ok, 
	                			new DialogInterface.OnClickListener() {
	                			    @Override
	                			    public void onClick(DialogInterface dialog, int which) {
	                			    }
	                    });
	                	
	                	settingAlertDialog.setNegativeButton(android.R.string.cancel, 
			                	new DialogInterface.OnClickListener(){
				                	@Override
				                	public void onClick(DialogInterface dialog, int which) {
				                	   // The shown rows are rebuilt from camera_chosen after the
				                	   // refresh, so the entry is cleared directly rather than
				                	   // through the listener.
				                	   buttonView.setChecked(false);
				          			   camera_chosen.set(_pos, false);
				          			   isNotify = true;
				          			   notifyDataSetChanged();
				                	}
			                });
	                	
	                	final AlertDialog alertDialog = settingAlertDialog.create();
	                	alertDialog.show();
	                	alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
	                	    @Override
	                	    public void onClick(View v) {
	                	    	// An empty name shows the blank-name message and leaves the edit
	                	    	// dialog open.
	                	    	if(CameraName.getText().toString().equals("")){
    	             			   new AlertDialog.Builder(context)
    									.setIcon(android.R.drawable.ic_dialog_info) 
    									.setTitle(R.string.cInformation)
    									.setMessage(R.string.lblUserIsBlank)
    									.setPositiveButton(android.R.string.ok,null).show();
    	             		}
	                	    	
	                	    	else if(Common.isValid(CameraName.getText().toString())){  
	                	    		// Once Common.isValid accepts the name, all three fields are
	                	    		// written into the same CameraListLoadType object held in
	                	    		// camera_List, and the dialog closes.
	                	    		item.DeviceName = CameraName.getText().toString();
		           			        item.DeviceAccount = CameraUser.getText().toString();
		           			        item.DevicePassword = CameraPass.getText().toString();
		           			        camera_List.set(_pos, item);
		           			        alertDialog.dismiss();
	                	    	}else{
	                	    		// A rejected name shows the special-character message and
	                	    		// leaves the edit dialog open.
	                	    		new AlertDialog.Builder(context)
	    	             			    .setTitle(R.string.cInformation)
	                			    	.setIcon(android.R.drawable.ic_dialog_info)
	    	             				.setMessage(R.string.lblContainSpecialCharacter)
	    		            			.setPositiveButton(android.R.string.ok,null).show();
	    		         		}
	               		   }
	                	});
                    }
	            	// Every recorded change ends with a refresh under isNotify true, so rebinding
	            	// the rows does not record anything again. An open edit dialog stays up during
	            	// the refresh.
	            	isNotify = true;
	            	notifyDataSetChanged();
                }
            }
         });

        // camera_chosen grows with false entries up to this position, which can lie rows ahead. The
        // entry therefore exists before setChecked reads it and before the listener sets it.
        while (camera_chosen.size() < position+1)
			camera_chosen.add(false);

		// setChecked fires the listener attached above whenever the state changes, which is why
		// refreshes set isNotify to true first.
		holder.chk_selected.setChecked(camera_chosen.get(position));			

		return row;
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

	/**
	 * listposition is read by the activity's touch listener for logging.
	 */
	public static class cameraHolder {

		TextView cameraName;
		TextView cameraIP;
		CheckBox chk_selected;
		int listposition;
	}
}
