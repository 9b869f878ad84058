package net.jaldanix.elookplayer;

import java.util.ArrayList;

/**
 * The files of one day. The no-arg instance (oid "") is the "loading more" row.
 */
public class Playback_List_by_Day_Item
{
	private String m_strName;
	private String m_strOID;
	private ArrayList<Playback_File_Item> m_pvfi;

	public Playback_List_by_Day_Item()
	{
		this("", "", new ArrayList<Playback_File_Item>());
	}

	public Playback_List_by_Day_Item(String name, String oid, ArrayList<Playback_File_Item> pvfi)
	{
		m_strName = name;
		m_strOID = oid;
		m_pvfi = pvfi;
	}

	public String get_name()
	{
		return m_strName;
	}

	public String get_oid()
	{
		return m_strOID;
	}

	public ArrayList<Playback_File_Item> get_pvfi()
	{
		return m_pvfi;
	}
}
