/*
 * Shows rows from a list of string maps in one of two layouts chosen by the resource id. The
 * recording grid layout shows DeviceName, Type, StartTime and EndTime; any other layout shows
 * FileName, StartTime and EndTime. Rows are cached per position and rebound from the map on every
 * getView, and the "Selected" entry sets a gray or transparent background.
 */
package net.jaldanix.IPSTools;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class Custom_SimpleAdapter extends BaseAdapter {
	
	private ArrayList<HashMap<String, String>> list;
	private Context context;
	private int ResourceID = 0;
	/**
	 * Nothing in this class clears the map, so each position keeps its first inflated row for the
	 * adapter's life.
	 */
	private HashMap<Integer, View> PosViewMap = new HashMap<Integer , View>();
	
	public Custom_SimpleAdapter(Context _context ,int _resourceID , ArrayList<HashMap<String, String>> _list ){

		context = _context;
		ResourceID = _resourceID;
		list = _list ;
		
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row ;
		Result_Holder result_Holder ;
		
		if (PosViewMap.get(position) == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = layoutInflater.inflate(ResourceID, parent, false);
			result_Holder = new Result_Holder();

			// The layout decides which holder fields get views; the others stay null, and binding
			// below repeats the same test so it only touches the fields that were set.
			if (ResourceID == R.layout.grid_item_recording2) {
				result_Holder.itemDeviceName = (TextView) row
						.findViewById(R.id.rec_camera);
				result_Holder.itemType = (TextView) row
						.findViewById(R.id.rec_type);

				result_Holder.itemStarttiem = (TextView) row
						.findViewById(R.id.rec_startTime);
				result_Holder.itemEndtime = (TextView) row
						.findViewById(R.id.rec_EndTime);
			} else {

				result_Holder.itemFilename = (TextView) row
						.findViewById(R.id.item_filename);
				result_Holder.itemStarttiem = (TextView) row
						.findViewById(R.id.item_start);
				result_Holder.itemEndtime = (TextView) row
						.findViewById(R.id.item_end);
			}

			PosViewMap.put(position, row);
			row.setTag(result_Holder);

		} else {
			row = PosViewMap.get(position);
			result_Holder = (Result_Holder) row.getTag();
		}

		if (ResourceID == R.layout.grid_item_recording2) {
			result_Holder.itemDeviceName.setText(list.get(position)
					.get("DeviceName"));

			// A Type equal to the lblRec_Type text is shown as it is; otherwise "S" shows the
			// schedule label and any other value shows the alarm label.
			if (!list.get(position).get("Type")
					.equals(context.getString(R.string.lblRec_Type))) {
				if (list.get(position).get("Type").equals("S")) {
					result_Holder.itemType.setText(context
							.getString(R.string.recording_type_schedule));
				} else
					result_Holder.itemType.setText(context
							.getString(R.string.recording_type_alarm));
			} else
				result_Holder.itemType.setText(list.get(position).get("Type"));

			// Spaces become line breaks, so "A B" shows as "A" above "B".
			result_Holder.itemStarttiem.setText(list.get(position)
					.get("StartTime").replace(" ", "\n"));
			result_Holder.itemEndtime.setText(list.get(position).get("EndTime")
					.replace(" ", "\n"));
		} else {
			result_Holder.itemFilename.setText(list.get(position).get(
					"FileName"));
			result_Holder.itemStarttiem.setText(list.get(position).get(
					"StartTime"));
			result_Holder.itemEndtime
					.setText(list.get(position).get("EndTime"));
		}

		// "Selected" is compared ignoring case, so "TRUE" also turns the row gray; every map must
		// hold this key.
		if (list.get(position).get("Selected").equalsIgnoreCase("true"))
			row.setBackgroundColor(Color.GRAY);
		else
			row.setBackgroundColor(Color.TRANSPARENT);

		return row;
	}
	
	public class Result_Holder {

		public TextView itemFilename;
		public TextView itemStarttiem;
		public TextView itemEndtime;

		public TextView itemDeviceName;
		public TextView itemType;
	}

}
