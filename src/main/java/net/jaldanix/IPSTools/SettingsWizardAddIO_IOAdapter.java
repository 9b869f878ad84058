/*
 * Shows a list of IO_Item entries, one row each, with the item's name, its IP and a checkbox, and
 * keeps which row is selected in a caller-supplied list of Booleans. getView builds each row once
 * per position and caches it, then refills its texts and checkbox state on every call. A checkbox
 * click marks only that position as chosen in the shared list and calls notifyDataSetChanged,
 * which empties the row cache so every row is rebuilt and reads its checked state again.
 */
package net.jaldanix.IPSTools;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingsWizardAddIO_IOAdapter extends BaseAdapter
{
	Context context;
	int ResourceId;
	List<IO_Item> io_List;
	
	/**
	 * One inflated row per list position; getView reuses these instead of convertView.
	 */
	HashMap<Integer, View> PosViewMap = new HashMap<Integer, View>();
	
	ArrayList<Boolean> device_chosen;
	
	public boolean isNotify = false;
	
	ProgressDialog m_progressDialogLoading;
	
	int device_count;
	
	View.OnTouchListener touchListener;
	
	public SettingsWizardAddIO_IOAdapter(Context context, int intViewResourceId, List<IO_Item> objects, ArrayList<Boolean> _device_chosen)
	{
	
		super();
		this.context = context;
		this.ResourceId = intViewResourceId;
		this.io_List = objects;
		this.device_chosen = _device_chosen;
	}

	public SettingsWizardAddIO_IOAdapter(Context context, int intViewResourceId, List<IO_Item> objects, ArrayList<Boolean> _device_chosen, View.OnTouchListener touchViewListener)
	{
	
		super();
		this.context = context;
		this.ResourceId = intViewResourceId;
		this.io_List = objects;
		this.device_chosen = _device_chosen;
		this.touchListener = touchViewListener;
	}
	
	@Override
	public void notifyDataSetChanged() 
	{
	    // Clearing the cache makes getView inflate every row again after any change.
	    PosViewMap.clear();
	    super.notifyDataSetChanged();
	}
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final int _pos = position;
		
		View row;
		IOHolder holder;
		if(PosViewMap.get(position) == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(ResourceId, parent, false);
			holder = new IOHolder();

			holder.name = (TextView) row.findViewById(R.id.item_name);
			holder.desc = (TextView) row.findViewById(R.id.item_desc);
			holder.check = (CheckBox) row.findViewById(R.id.chk_selected);
			holder.name.setTextColor(Color.WHITE);
			holder.desc.setTextColor(Color.LTGRAY);
	
			holder.listposition = position;
			
			PosViewMap.put(position, row);
			
			row.setTag(holder);
		}
		else
		{
			row = PosViewMap.get(position);
			holder = (IOHolder) row.getTag();
		}
		
		final IO_Item item = getItem(position);
		
		holder.name.setText(item.getname());
		holder.desc.setText(item.getip());
		
		// A focusable checkbox inside a ListView row would take focus and clicks away from the row
		// itself.
		holder.check.setFocusable(false);
	    
	    // Single selection: clicking a row's checkbox clears all others
	    holder.check.setOnClickListener(new View.OnClickListener(){
			@Override
            public void onClick(View v)
            {
				for(int i=0; i<device_chosen.size(); i++)
				{
        			device_chosen.set(i, false);
				}
				// With the list at [false, true, false], clicking position 2 gives [false, false,
				// true].
				device_chosen.set(_pos, true);
				notifyDataSetChanged();
				
            }
        });
	    
	    // Only the second constructor supplies this listener, so rows built through the first get
	    // none.
	    if(touchListener != null)
	    	holder.check.setOnTouchListener(touchListener);
	    
	    // The selection list grows with unchecked entries until it holds this position, so the get
	    // below and the set in the click listener find it.
	    while(device_chosen.size() < (position + 1))
	    {
        	device_chosen.add(false);
	    }

        // The checked state always comes from the shared list, not from the reused view.
        holder.check.setChecked(device_chosen.get(position));
		
		return row;
	}
	
	@Override
	public int getCount()
	{
		return this.io_List.size();
	}

	public IO_Item getItem(int position)
	{
		return this.io_List.get(position);
	}

	public long getItemId(int position)
	{
		// Ids are positions, so they are not stable when the underlying list changes.
		return position;
	}
	
	public static class IOHolder
	{
		TextView name;
		TextView desc;
		CheckBox check;
		int listposition;
	}
}
