/*
 * Lists plain strings, one per row; the row layout's root must itself be a TextView, because the
 * inflated view is cast to one and its text is set to the item.
 */
package net.jaldanix.IPSTools;

import java.util.HashMap;
import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class IPAdapter extends ArrayAdapter<String>
{
	private Context m_context;
	private int m_nResourceId;

	public IPAdapter(Context context, int layoutResourceId, List<String> names, HashMap<String, String> nameToIp)
	{
		super(context, layoutResourceId, names);
		m_context = context;
		m_nResourceId = layoutResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TextView row = (TextView) convertView;
		if (row == null)
		{
			LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = (TextView) inflater.inflate(m_nResourceId, parent, false);
			row.setTag(row);
		}
		// A recycled row is only given the new item's text; nothing else is rebound.
		row.setText(getItem(position));
		return row;
	}
}
