/*
 * Holds a camera page's two lists, one of per-day groups and one of event files. Each list has
 * three pieces of loading state: a not-loaded flag set by the constructor, an all-loaded flag that
 * starts false and a last-loaded time that starts null. The setters only store values, and nothing
 * here keeps the flags consistent with each other or with the lists, so callers must update them
 * together. The lists are held by reference, so changes made through a getter's result show in the
 * page.
 */
package net.jaldanix.elookplayer;

import java.util.ArrayList;
import java.util.Date;

/**
 * One camera page: its schedule files grouped by day and its event files, with the loading state
 * of each list.
 */
public class Playback_List_by_Camera_Item
{
	private String m_strDeviceName;
	private String m_strOID;
	private ArrayList<Playback_List_by_Day_Item> m_plbdi;
	private ArrayList<Playback_File_Item> m_pfi;
	private boolean m_bScheduleNotLoaded;
	private boolean m_bEventNotLoaded;
	private boolean m_bScheduleAllLoaded = false;
	private boolean m_bEventAllLoaded = false;
	/**
	 * Null until set, meaning no load time has been recorded yet.
	 */
	private Date m_dtScheduleLastLoaded = null;
	private Date m_dtEventLastLoaded = null;

	public Playback_List_by_Camera_Item(String deviceName, String oid, ArrayList<Playback_List_by_Day_Item> plbdi,
			ArrayList<Playback_File_Item> pfi, boolean scheduleNotLoaded, boolean eventNotLoaded)
	{
		m_strDeviceName = deviceName;
		m_strOID = oid;
		m_plbdi = plbdi;
		m_pfi = pfi;
		m_bScheduleNotLoaded = scheduleNotLoaded;
		m_bEventNotLoaded = eventNotLoaded;
	}

	public ArrayList<Playback_List_by_Day_Item> get_plbdi()
	{
		return m_plbdi;
	}

	public void set_plbdi(ArrayList<Playback_List_by_Day_Item> plbdi)
	{
		m_plbdi = plbdi;
	}

	public ArrayList<Playback_File_Item> get_pfi()
	{
		return m_pfi;
	}

	/**
	 * Replaces only the reference, so a Playback_File_Adapter built on the old list keeps showing
	 * it; its get_list lets a caller detect that.
	 */
	public void set_pfi(ArrayList<Playback_File_Item> pfi)
	{
		m_pfi = pfi;
	}

	public boolean get_schedule_all_loaded()
	{
		return m_bScheduleAllLoaded;
	}

	public void set_schedule_all_loaded(boolean b)
	{
		m_bScheduleAllLoaded = b;
	}

	public boolean get_schedule_not_loaded()
	{
		return m_bScheduleNotLoaded;
	}

	public void set_schedule_not_loaded(boolean b)
	{
		m_bScheduleNotLoaded = b;
	}

	public Date get_schedule_last_loaded()
	{
		return m_dtScheduleLastLoaded;
	}

	public void set_schedule_last_loaded(Date d)
	{
		m_dtScheduleLastLoaded = d;
	}

	public boolean get_event_all_loaded()
	{
		return m_bEventAllLoaded;
	}

	public void set_event_all_loaded(boolean b)
	{
		m_bEventAllLoaded = b;
	}

	public boolean get_event_not_loaded()
	{
		return m_bEventNotLoaded;
	}

	public void set_event_not_loaded(boolean b)
	{
		m_bEventNotLoaded = b;
	}

	public Date get_event_last_loaded()
	{
		return m_dtEventLastLoaded;
	}

	public void set_event_last_loaded(Date d)
	{
		m_dtEventLastLoaded = d;
	}
}
