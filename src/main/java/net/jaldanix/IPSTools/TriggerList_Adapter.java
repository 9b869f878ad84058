/*
 * Shows a list of AlarmTrigger entries as rows and lets each row request its own deletion. Each
 * position's row is inflated once and kept in PosViewMap, so later getView calls for that position
 * reuse that row and refill its text. notifyDataSetChanged empties the cache so rows are rebuilt
 * after a change. A row's delete button sends a delete_trigger broadcast carrying the row position
 * through SettingsTrigger.g_context, but only while SettingsTrigger.g_bAvailableToReceive is true.
 */
package net.jaldanix.IPSTools;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import net.jaldanix.SDK.AlarmTrigger;

public class TriggerList_Adapter extends BaseAdapter  {
	Context context;
	int ResourceId;
	List<AlarmTrigger> alarm_List;
	int camera_count;
	private ProgressDialog m_progressDialogLoading;
	View.OnTouchListener onTouchListener;
	public TriggerList_Adapter(Context _context, int _layouResourceId, List<AlarmTrigger> _alarm_list, View.OnTouchListener _onTouchListener){
		super();
		this.context = _context;
		this.ResourceId = _layouResourceId;
		this.alarm_List = _alarm_list;	
		this.onTouchListener=_onTouchListener;
	}
	/**
	 * Maps a list position to the row inflated for it; the row's tag is its alarmHolder. Entries
	 * are removed only by notifyDataSetChanged.
	 */
	HashMap<Integer,View> PosViewMap = new HashMap<Integer, View>();
	public boolean isNotify = false;
	private void runOnUiThread(Runnable runnable) {
		
	}
	
	/**
	 * Clearing the cache first means the next getView for each position inflates a new row instead
	 * of reusing one built for the old data.
	 */
	public void notifyDataSetChanged(){
		PosViewMap.clear();
		super.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		alarmHolder Holder = null;
		View row = null;
		// convertView is ignored; a position only ever reuses the row cached under its own index.
		if (PosViewMap.get(position)==null){
			LayoutInflater Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = Inflater.inflate(ResourceId, parent, false);
			Holder =new alarmHolder();	
			Holder.txt_Tri_Event =  ((TextView) row.findViewById(R.id.txt_Trigger_event));
			Holder.txt_Tri_Device =  ((TextView) row.findViewById(R.id.txt_Trigger_device));
			Holder.txt_Tar_Device =  ((TextView) row.findViewById(R.id.txt_Target_device));
			Holder.txt_Switch =  ((TextView) row.findViewById(R.id.txt_Switch_status));
			Holder.txt_Delay =  ((TextView) row.findViewById(R.id.txt_Delay_Time));
			Holder.txt_eas_desc =  ((TextView) row.findViewById(R.id.txt_eas_desc));
			Holder.btn_Delete =  ((Button) row.findViewById(R.id.btnDelete));				
			Holder.listposition = position;		
			PosViewMap.put(position, row);	
			row.setTag(Holder);								

		}else{			
			row = PosViewMap.get(position);
			Holder =(alarmHolder)row.getTag();		
		}
		
			AlarmTrigger Tri_Item = getItem(position);
			// settext use Tri_Item 								
			Holder.txt_Tri_Event.setText(context.getString(R.string.lblTriggerEvent)+" "+String.valueOf(Tri_Item.AlarmID));			

			Holder.txt_Tri_Device.setText(context.getString(R.string.lblTriggerDevice)+" "+String.valueOf(Tri_Item.DeviceName));			
			
			String targetDeviceName = Tri_Item.RelateDevice;
			Holder.txt_Tar_Device.setText(context.getString(R.string.lblTargetDevice)+" "+String.valueOf(targetDeviceName));
			
			String switchString = "";
			// ActionType codes map to labels: "D" turn on, "O" turn off, "V" start recording, "X"
			// play audio. Any other code leaves switchString empty, so the switch line ends in the
			// label and a space. A null ActionType would throw here.
			if(Tri_Item.ActionType.equals("D")){
				switchString = context.getString(R.string.lblturnON);
			} else if(Tri_Item.ActionType.equals("O")){
				switchString = context.getString(R.string.lblturnOFF);
			} else if(Tri_Item.ActionType.equals("V")){
				switchString = context.getString(R.string.lbl_start_recording_on);
			} else if(Tri_Item.ActionType.equals("X")){
				switchString = context.getString(R.string.lbl_play_audio);
			}
			
			Holder.txt_Switch.setText(context.getString(R.string.lblTurnSwitch)+" "+switchString);
			Holder.txt_Delay.setText(context.getString(R.string.lblDelayTime)+" "+String.valueOf(Tri_Item.ExecutionTime));
			
			// The description line is filled only when the lbl_eas_desc_type resource is "1";
			// otherwise txt_eas_desc is left as it was.
			if(context.getString(R.string.lbl_eas_desc_type).equals(String.valueOf("1"))){
				// ExecutionTime is compared as a string: "0" uses the three-argument format
				// (device, action, target). Any other value, e.g. "5", uses the format that adds
				// the delay as its second argument.
				if(Tri_Item.ExecutionTime.equals("0")){
					Holder.txt_eas_desc.setText(String.format(context.getString(R.string.lbl_eas_desc_type_1a), Tri_Item.DeviceName, switchString, targetDeviceName));
				}else{
					Holder.txt_eas_desc.setText(String.format(context.getString(R.string.lbl_eas_desc_type_1b), Tri_Item.DeviceName,Tri_Item.ExecutionTime, switchString, targetDeviceName));
				}
			}								

			Holder.btn_Delete.setOnTouchListener(onTouchListener);
			// The position is copied into a final local for the anonymous listener. A new listener
			// is set on every getView, so a reused row always carries its current position.
			final int _pos=position;
			Holder.btn_Delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i("", "on Click, pos="+_pos);					
					
					// The flag gates sending, so only one delete request goes out until it is set
					// back to true. For row 3, the option extra is the string "3".
					if (SettingsTrigger.g_bAvailableToReceive) {
						SettingsTrigger.g_bAvailableToReceive = false;
						
						Intent intent = new Intent();
						intent.setAction("eLook iNVR Tools");
						intent.putExtra("action", "delete_trigger");
						intent.putExtra("option", String.valueOf(_pos));
		    			
						SettingsTrigger.g_context.sendBroadcast(intent);
					}
					
				}
			});
		
		return row;
		
	}		

	@Override
	public int getCount() {
		// Counts and items come straight from the list given to the constructor, so changes to
		// that list show up after notifyDataSetChanged.
		return alarm_List.size();
	}

	@Override
	public AlarmTrigger getItem(int position){
		// Throws IndexOutOfBoundsException for a position outside 0 to size minus 1.
		return alarm_List.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
		
	/**
	 * Stored as the row's tag; listposition is set only when the row is first built.
	 */
	public static class alarmHolder {
		TextView txt_Tri_Event;
		TextView txt_Tri_Device;
		TextView txt_Tar_Device;
		TextView txt_Switch;
		TextView txt_Delay;
		TextView txt_eas_desc;
		Button btn_Delete;
		int listposition;
    }
}
