package net.jaldanix.elookplayer;

import java.util.ArrayList;

import net.jaldanix.IPSTools.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One cell per recorded file: icon (iv1), start time (lblName) and end time (lblDesc).
 */
public class Playback_File_Adapter extends ArrayAdapter<Playback_File_Item>
{
	private Context m_context;
	private int m_nResourceId;
	private ArrayList<Playback_File_Item> m_list;

	public Playback_File_Adapter(Context context, int layoutResourceId, ArrayList<Playback_File_Item> list)
	{
		super(context, layoutResourceId, list);
		m_context = context;
		m_nResourceId = layoutResourceId;
		m_list = list;
	}

	/** The list shown, so that a caller can tell when a page's list was replaced. */
	public ArrayList<Playback_File_Item> get_list()
	{
		return m_list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		if (row == null)
		{
			LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(m_nResourceId, parent, false);
		}
		Playback_File_Item item = getItem(position);
		ImageView icon = (ImageView) row.findViewById(R.id.iv1);
		TextView name = (TextView) row.findViewById(R.id.lblName);
		TextView desc = (TextView) row.findViewById(R.id.lblDesc);
		boolean schedule = m_nResourceId == R.layout.playback_video_file_schedule;
		// in a day row the day is known, so only the times show; an event cell also shows its day
		icon.setImageResource(schedule ? R.drawable.icon_video_file_schedule_192x192 : R.drawable.icon_video_file_event_192x192);
		name.setText(item.get_Start().length() < 19 ? item.get_Start() : item.get_Start().substring(schedule ? 11 : 5, 19));
		desc.setText(item.get_End().length() < 19 ? item.get_End() : item.get_End().substring(11, 19));
		return row;
	}
}
