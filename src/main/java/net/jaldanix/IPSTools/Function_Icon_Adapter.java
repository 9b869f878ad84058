/*
 * Shows Function_Icon_Item entries as icon-and-label cells; each cell gets the item's image
 * resource through Common.setImageViewPicture and its text in txt_name.
 */
package net.jaldanix.IPSTools;

import java.util.ArrayList;

import net.jaldanix.SDK.Common;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class Function_Icon_Adapter extends ArrayAdapter<Function_Icon_Item>
{
	private Context m_context;
	private int m_nResourceId;

	public Function_Icon_Adapter(Context context, int layoutResourceId, ArrayList<Function_Icon_Item> list)
	{
		super(context, layoutResourceId, list);
		m_context = context;
		m_nResourceId = layoutResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		// A recycled cell is reused as it is, but its two child views are looked up again on every
		// call, since no holder is stored in its tag.
		if (row == null)
		{
			LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(m_nResourceId, parent, false);
		}
		Function_Icon_Item item = getItem(position);
		ImageView img = (ImageView) row.findViewById(R.id.img_icon);
		TextView txt = (TextView) row.findViewById(R.id.txt_name);
		Common.setImageViewPicture(m_context, img, item.getImageRes());
		txt.setText(item.getText());
		return row;
	}
}
