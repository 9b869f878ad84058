/*
 * Binds DeviceItem objects to list rows, with the item's name in the owner_mail view and "IP:port"
 * in device_name. Each row is inflated once and then recycled, and its two TextViews are kept in a
 * DeviceHolder stored as the row's tag.
 */
package net.jaldanix.IPSTools;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class DeviceList_Adapter extends ArrayAdapter<DeviceItem>
{
	private Context m_context;
	private int m_nResourceId;

	public DeviceList_Adapter(Context context, int layoutResourceId, List<DeviceItem> list)
	{
		super(context, layoutResourceId, list);
		m_context = context;
		m_nResourceId = layoutResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		DeviceHolder holder;
		// A new row is inflated without attaching it to parent, because the list adds it itself;
		// the holder spares the findViewById lookups when the row is reused.
		if (row == null)
		{
			LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(m_nResourceId, parent, false);
			holder = new DeviceHolder();
			holder.Owner = (TextView) row.findViewById(R.id.owner_mail);
			holder.DeviceName = (TextView) row.findViewById(R.id.device_name);
			row.setTag(holder);
		}
		else
		{
			holder = (DeviceHolder) row.getTag();
		}
		DeviceItem item = getItem(position);
		holder.Owner.setText(item.getName());
		holder.DeviceName.setText(item.getIP() + ":" + item.getPort());
		return row;
	}

	public static class DeviceHolder
	{
		public TextView Owner;
		public TextView DeviceName;
	}
}
