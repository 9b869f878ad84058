/*
 * Gathers the video codecs a camera supports, in first-seen order, with each codec's resolutions
 * kept as one '#'-joined string; ParseCameraDetailXML fills it through clear and addResolution.
 */
package net.jaldanix.IPSTools;

import java.util.LinkedHashMap;
import java.util.Map;

public class DecodeResolution
{
	private String m_strDecode = "";
	private Map<String, String> m_mapResolution = new LinkedHashMap<String, String>();

	public void clear()
	{
		m_strDecode = "";
		m_mapResolution.clear();
	}

	public void addResolution(String codec, String resolution)
	{
		String old = m_mapResolution.get(codec);
		if (old == null)
		{
			m_strDecode = m_strDecode.equals("") ? codec : m_strDecode + "#" + codec;
			m_mapResolution.put(codec, resolution);
		}
		else if (!resolution.equals(""))
		{
			// Empty resolutions never extend an entry: H264 added with "" and then "1920x1080" and
			// then "1280x720" ends as "1920x1080#1280x720".
			m_mapResolution.put(codec, old.equals("") ? resolution : old + "#" + resolution);
		}
	}

	public String getDecode()
	{
		return m_strDecode;
	}

	public Map<String, String> getResolution()
	{
		return m_mapResolution;
	}
}
