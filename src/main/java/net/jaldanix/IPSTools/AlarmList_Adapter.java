/*
 * Supplies the ListView rows for a list of AlarmTrigger records. Each row shows the trigger event
 * ID, the trigger device, the target device, the switch action and the delay. Each position gets
 * one inflated row, cached in PosViewMap, and the row's alarmHolder is stored as its tag. The
 * overridden notifyDataSetChanged empties that cache, so the next getView calls rebuild every row.
 * The target device name is found by matching the trigger's RelateOID against the SDK's shared
 * m_AlarmDeviceDetail list.
 */
package net.jaldanix.IPSTools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import net.jaldanix.SDK.AlarmTrigger;
import net.jaldanix.SDK.Common;
import net.jaldanix.SDK.DeviceDetailInfo;

public class AlarmList_Adapter extends BaseAdapter{
	Context context;
	int ResourceId;
	List<AlarmTrigger> alarm_List;
	int camera_count;
	/**
	 * Maps a list position to the row built for it. getView reuses these rows instead of
	 * convertView, so each position keeps its own row and holder until notifyDataSetChanged clears
	 * the map.
	 */
	HashMap <Integer,View> PosViewMap = new HashMap<Integer, View>();
	public boolean isNotify = false;

	public AlarmList_Adapter(Context context, int textViewResourceId, List<AlarmTrigger> objects){
		super();
		this.context = context;
		ResourceId = textViewResourceId;
		alarm_List = objects;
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
	   
	
	public View getView(final int position, View convertView, final ViewGroup parent) {

		View row;
		alarmHolder holder;
		
		// A row is inflated only when this position has no cached view; the convertView passed in
		// by the ListView is not used.
		if (PosViewMap.get (position) == null) {
		

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(ResourceId, parent ,false);

			holder = new alarmHolder();
			holder.txt_Tri_Event = (TextView) row.findViewById(R.id.txt_Trigger_event);
			holder.txt_Tri_Device = (TextView) row.findViewById(R.id.txt_Trigger_device);
			holder.txt_Tar_Device = (TextView) row.findViewById(R.id.txt_Target_device);
			holder.txt_Switch = (TextView) row.findViewById(R.id.txt_Switch_status);
			holder.txt_Delay = (TextView) row.findViewById(R.id.txt_Delay_Time);

			// Records the position the row was built for, so a holder can be traced back to its
			// row.
			holder.listposition = position;
			PosViewMap.put(position, row);
			row.setTag(holder);			

		} else {
			row = PosViewMap.get(position);
			holder = (alarmHolder) row.getTag();
		}		
		
		AlarmTrigger item = getItem(position);

		holder.txt_Tri_Event.setText(context.getString(R.string.lblTriggerEvent)+" "+item.AlarmID);
		holder.txt_Tri_Device.setText(context.getString(R.string.lblTriggerDevice)+" "+item.DeviceName);
		// Stays empty when no entry in m_AlarmDeviceDetail has a DeviceDetailOID equal to
		// item.RelateOID; the loop stops at the first match.
		String targetdevicename = "";
		for(int i=0;i<Common.m_pSDK.m_AlarmDeviceDetail.size();i++){
			DeviceDetailInfo device_detail = Common.m_pSDK.m_AlarmDeviceDetail.get(i);
			if(device_detail.DeviceDetailOID.equals(item.RelateOID)){
				targetdevicename = device_detail.DeviceName;
				break;
			}
		}
		holder.txt_Tar_Device.setText(context.getString(R.string.lblTargetDevice)+" "+targetdevicename);
		// Action code "D" selects the turn-on label and "O" the turn-off label; for any other code
		// the switch line shows only its label and a trailing space.
		String switchstatus = "";
		if(item.ActionType.equals("D"))
			switchstatus = context.getString(R.string.lblturnON);
		else if(item.ActionType.equals("O"))
			switchstatus = context.getString(R.string.lblturnOFF);
		holder.txt_Switch.setText(context.getString(R.string.lblTurnSwitch)+" "+switchstatus);
		holder.txt_Delay.setText(context.getString(R.string.lblDelayTime)+" "+item.ExecutionTime);
		return row;
	}	  

	
	@Override
	public int getCount() {
		return alarm_List.size();
	}

	@Override
	public AlarmTrigger getItem(int position) {

		return alarm_List.get(position);
	}

	@Override
	public long getItemId(int position) {

		// A row's id is simply its position in alarm_List.
		return position;
	}

	public static class alarmHolder {

		TextView txt_Tri_Event;
		TextView txt_Tri_Device;
		TextView txt_Tar_Device;
		TextView txt_Switch;
		TextView txt_Delay;
		int listposition;
	}
}
