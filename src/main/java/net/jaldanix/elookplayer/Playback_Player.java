package net.jaldanix.elookplayer;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Plays one recorded file. Extras: OID (int), FileName, StartTime, EndTime (yyyy-MM-dd HH:mm:ss),
 * FileSize, Type. The recorded-file player is not implemented yet.
 */
public class Playback_Player extends Activity
{
	private static final String TAG = "Playback_Player";

	private String m_strFileName = "";
	private String m_strStartTime = "";
	private String m_strEndTime = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			m_strFileName = extras.getString("FileName", "");
			m_strStartTime = extras.getString("StartTime", "");
			m_strEndTime = extras.getString("EndTime", "");
		}
		Log.i(TAG, "file=" + m_strFileName + ", " + m_strStartTime + " - " + m_strEndTime);
	}
}
