/*
 * Binds each day entry to a row that shows the day's label and a grid of its recorded files, and
 * turns a tap on a file into the start of the player screen. getView inflates a row only when the
 * list passes no recycled one. On every bind it sets the label, the grid's visibility, the grid's
 * adapter and its click listener, so a reused row never keeps an earlier day's state. An entry
 * whose oid is empty is drawn as the loading row with its grid hidden. The tapped file's name,
 * start, end, size and type go to Playback_Player as Bundle extras.
 */
package net.jaldanix.elookplayer;

import java.util.ArrayList;

import net.jaldanix.IPSTools.NonScrollableGridView;
import net.jaldanix.IPSTools.R;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * One row per day: the day label (lblName) and a grid (gv1) of that day's files. The item with
 * an empty oid is the "loading more" row.
 */
public class Playback_List_by_Day_Adapter extends ArrayAdapter<Playback_List_by_Day_Item>
{
	private Context m_context;
	private int m_nResourceId;
	/**
	 * The same list object handed to the ArrayAdapter superclass, kept by reference so get_list
	 * returns exactly what the adapter shows.
	 */
	private ArrayList<Playback_List_by_Day_Item> m_list;

	public Playback_List_by_Day_Adapter(Context context, int layoutResourceId, ArrayList<Playback_List_by_Day_Item> list)
	{
		super(context, layoutResourceId, list);
		m_context = context;
		m_nResourceId = layoutResourceId;
		m_list = list;
	}

	/** The list shown, so that a caller can tell when a page's list was replaced. */
	public ArrayList<Playback_List_by_Day_Item> get_list()
	{
		return m_list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A fresh row is inflated with attachToRoot false because the list view adds the row
		// itself.
		View row = convertView;
		if (row == null)
		{
			LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(m_nResourceId, parent, false);
		}
		Playback_List_by_Day_Item item = getItem(position);
		TextView name = (TextView) row.findViewById(R.id.lblName);
		NonScrollableGridView grid = (NonScrollableGridView) row.findViewById(R.id.gv1);
		// The loading row returns early with the grid gone, so the branch below must set the grid
		// back to VISIBLE when a reused row shows a real day.
		if (item.get_oid().equals(""))
		{
			name.setText(m_context.getString(R.string.lblLoading));
			grid.setVisibility(View.GONE);
			return row;
		}
		name.setText(item.get_name());
		grid.setVisibility(View.VISIBLE);
		// Final so the click listener can index the same list the grid adapter was built on, which
		// makes pos from the grid map straight to a file here.
		final ArrayList<Playback_File_Item> files = item.get_pvfi();
		// A new grid adapter is built on each bind, so a recycled row shows this day's files and
		// not the previous day's.
		grid.setAdapter(new Playback_File_Adapter(m_context, R.layout.playback_video_file_schedule, files));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id)
			{
				Playback_File_Item file = files.get(pos);
				Intent intent = new Intent(m_context, Playback_Player.class);
				Bundle bundle = new Bundle();
				// The OID extra is a fixed value here and is not taken from the file or the day
				// item.
				bundle.putInt("OID", 888);
				bundle.putString("FileName", file.get_FileName());
				bundle.putString("StartTime", file.get_Start());
				bundle.putString("EndTime", file.get_End());
				bundle.putString("FileSize", file.get_Size());
				bundle.putString("Type", file.get_Type());
				intent.putExtras(bundle);
				m_context.startActivity(intent);
			}
		});
		return row;
	}
}
