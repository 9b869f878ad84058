/*
 * Record of one recorded file: its name, start and end time strings, size, type and device name,
 * all stored as given and with no setters. Playback_File_Adapter shows the start and end, cut to
 * the time of day when a string is at least 19 characters long.
 */
package net.jaldanix.elookplayer;

public class Playback_File_Item
{
	private String m_strFileName;
	private String m_strStart;
	private String m_strEnd;
	private String m_strSize;
	private String m_strType;
	private String m_strDeviceName;

	public Playback_File_Item(String fileName, String start, String end, String size, String type, String deviceName)
	{
		m_strFileName = fileName;
		m_strStart = start;
		m_strEnd = end;
		m_strSize = size;
		m_strType = type;
		m_strDeviceName = deviceName;
	}

	public String get_FileName()
	{
		return m_strFileName;
	}

	public String get_Start()
	{
		return m_strStart;
	}

	public String get_End()
	{
		return m_strEnd;
	}

	public String get_Size()
	{
		return m_strSize;
	}

	public String get_Type()
	{
		return m_strType;
	}

	public String get_DeviceName()
	{
		return m_strDeviceName;
	}
}
