/*
 * Shows WiFi_Item entries as list rows. Each inflated row is cached by position in PosViewMap, and
 * notifyDataSetChanged clears that cache. Each row shows the network name, a signal label picked
 * from fixed thresholds, and a lock icon when the description mentions WPA.
 */
package net.jaldanix.IPSTools;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class WifiList_Adapter extends ArrayAdapter<WiFi_Item>{
	Context context;
	int ResourceId;
	List<WiFi_Item> list_wifi;
	
	public WifiList_Adapter(Context _context, int _layoutResourceId, List<WiFi_Item> _list_wifi){
		super(_context, _layoutResourceId, _list_wifi);
		this.context = _context;
		this.ResourceId = _layoutResourceId;
		this.list_wifi = _list_wifi;		
	}
	
	HashMap<Integer,View> PosViewMap = new HashMap<Integer, View>();
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		WiFiHolder Holder = null;
		View row = null;
		// convertView is ignored; each position reuses only its own cached row.
		if (PosViewMap.get(position)==null){
			LayoutInflater Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = Inflater.inflate(ResourceId, parent, false);
			Holder =new WiFiHolder();	
			Holder.chk_selected =  ((CheckBox) row.findViewById(R.id.chk_selected));
			Holder.text_name =  ((TextView) row.findViewById(R.id.item_name));
			Holder.text_desc =  ((TextView) row.findViewById(R.id.item_desc));
			Holder.img_password =  ((ImageView) row.findViewById(R.id.img_password));
			
			Holder.text_name.setTextColor(Color.WHITE);
			Holder.text_desc.setTextColor(Color.LTGRAY);
			
			// Stops the checkbox from taking focus away from the row.
			Holder.chk_selected.setFocusable(false);
			Holder._position = position;	

			PosViewMap.put(position, row);
			row.setTag(Holder);			
				
		}else{
			row = PosViewMap.get(position);
			Holder =(WiFiHolder)row.getTag();					
		}
		
		WiFi_Item wifi = getItem(position);
		// settext use wifi Item
		Holder.text_name.setText(wifi.getname());
		Holder._bssid = wifi.getbssid();
		Holder._desc = wifi.getdesc();

		// Thresholds: above -50 is super, -50 to -74 is good, -75 to -89 is fair, and -90 or lower
		// is poor. For example, -60 gives good, -80 gives fair and -90 gives poor.
		if (wifi.getsingal() > -50) { 
			Holder.text_desc.setText(context.getResources().getString(R.string.lbl_wifi_super));
		} else if (wifi.getsingal() <= -50 && wifi.getsingal()> -75) {
			Holder.text_desc.setText(context.getResources().getString(R.string.lbl_wifi_good));
		} else if (wifi.getsingal() <= -75 && wifi.getsingal()> -90) {
			Holder.text_desc.setText(context.getResources().getString(R.string.lbl_wifi_fair));
		} else {
			Holder.text_desc.setText(context.getResources().getString(R.string.lbl_wifi_poor));
		}

		// The match is case-sensitive; a description containing "WPA2-PSK" shows the icon.
		// INVISIBLE keeps the icon's space in the layout.
		if (wifi.getdesc().contains("WPA")) {
			Holder.img_password.setVisibility(View.VISIBLE);		
		} else {
			Holder.img_password.setVisibility(View.INVISIBLE);		
		}
			
		Holder._position = position;
		
		return row;
	}
	
	/**
	 * Drops every cached row so rows are inflated again for the changed data.
	 */
	public void notifyDataSetChanged(){
		PosViewMap.clear();
		super.notifyDataSetChanged();
	}
	
	static class WiFiHolder{
		TextView text_name;
		TextView text_desc;
		CheckBox chk_selected;
		ImageView img_password;
		int _position;
		String _bssid, _desc;
    }

}
