// Stand-in for the recorded-file player's natives (MediaPlayer_from_IPS.jni*, RequestImage), as a
// Robolectric shadow. RequestImage fetches the file's frames from the UE server stand-in
// (GET /playback, see RecordingJobs) on a worker thread and, as the native did, calls back the
// activity's drawImage(byte[] RGB565, size, w, h) and postMessage(String[]) ("OnTotalSeconds",
// "OnDrag", "OnBuffering", "EnableButton"), paced at the file's own speed.
package net.jaldanix.stubs;

import net.jaldanix.elookplayer.MediaPlayer_from_IPS;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.DataInputStream;
import java.io.EOFException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@Implements(MediaPlayer_from_IPS.class)
public class ShadowMediaPlayerFromIPS
{
	/** jniGetMediaStatus: nothing loaded, playing, paused, buffering. */
	static final int IDLE = 0, PLAYING = 1, PAUSED = 2, BUFFERING = 3;

	@RealObject
	private MediaPlayer_from_IPS m_player;
	private volatile int m_nStatus = IDLE;
	private volatile int m_nSpeed = 1;
	private volatile String m_strTip = "";
	private volatile String m_strFrameTime = "";
	private String m_strBaseUrl;
	private Date m_dtStart;
	private Thread m_thread;
	private volatile HttpURLConnection m_conn;

	@Implementation
	protected void RequestImage(String ip, int port, String user, String pwd, String file, String start, String end)
	{
		m_strBaseUrl = "http://" + ip + ":" + port + "/playback?FileName=" + enc(file) + "&UserID=" + enc(user)
			+ "&Password=" + enc(pwd);
		try
		{
			m_dtStart = new SimpleDateFormat("yyyy MM dd HH mm ss", Locale.US).parse(start);
		}
		catch (Exception e)
		{
			m_dtStart = null;
		}
		startAt();
	}

	@Implementation
	protected void jniPlay(int speed, int idx)
	{
		m_nSpeed = Math.max(1, speed);
		if (m_nStatus == PAUSED)
			m_nStatus = PLAYING;
		else if (m_nStatus == IDLE && m_strBaseUrl != null)
			startAt();
	}

	@Implementation
	protected void jniPause(int frameIdx, int idx)
	{
		if (m_nStatus == PLAYING)
			m_nStatus = PAUSED;
	}

	@Implementation
	protected void jniUnloadPlayer(int idx)
	{
		stop();
		m_strBaseUrl = null;
	}

	@Implementation
	protected int jniGetMediaStatus(int idx)
	{
		return m_nStatus;
	}

	@Implementation
	protected String jniGetTip(int idx)
	{
		return m_strTip;
	}

	@Implementation
	protected String jniGetFrameTime(int idx)
	{
		return m_strFrameTime;
	}

	private synchronized void startAt()
	{
		stop();
		m_nStatus = BUFFERING;
		m_strTip = "Loading...";
		m_thread = new Thread(this::run, "MediaPlayer_from_IPS");
		m_thread.setDaemon(true);
		m_thread.start();
	}

	private synchronized void stop()
	{
		Thread t = m_thread;
		m_thread = null;
		m_nStatus = IDLE;
		if (t != null)
		{
			t.interrupt();
			HttpURLConnection c = m_conn;
			if (c != null)
				c.disconnect();
		}
	}

	private void run()
	{
		Thread me = Thread.currentThread();
		try
		{
			HttpURLConnection conn = (HttpURLConnection) new URL(m_strBaseUrl).openConnection();
			m_conn = conn;
			conn.setConnectTimeout(5000);
			if (conn.getResponseCode() != 200)
			{
				m_strTip = conn.getResponseCode() == 404 ? "File not found" : "Access denied";
				m_nStatus = IDLE;
				post("EnableButton", "T");
				return;
			}
			int total = Integer.parseInt(conn.getHeaderField("X-Total-Seconds"));
			post("OnTotalSeconds", String.valueOf(total), "0");
			post("EnableButton", "T");
			m_strTip = "";
			m_nStatus = PLAYING;
			DataInputStream in = new DataInputStream(conn.getInputStream());
			long lastWall = System.currentTimeMillis();
			int lastMs = 0;
			int lastSecs = -1;
			while (m_thread == me)
			{
				int ms = in.readInt();
				int w = in.readShort();
				int h = in.readShort();
				byte[] frame = new byte[w * h * 2];
				in.readFully(frame);
				while (m_nStatus == PAUSED && m_thread == me)
				{
					Thread.sleep(50);
					lastWall = System.currentTimeMillis();
				}
				long wait = lastWall + (ms - lastMs) / m_nSpeed - System.currentTimeMillis();
				if (wait > 0)
					Thread.sleep(wait);
				lastWall = System.currentTimeMillis();
				lastMs = ms;
				if (m_thread != me)
					break;
				if (m_dtStart != null)
					m_strFrameTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(m_dtStart.getTime() + ms));
				call("drawImage", new Class<?>[] { byte[].class, int.class, int.class, int.class }, frame, frame.length, w, h);
				if (ms / 1000 != lastSecs)
				{
					lastSecs = ms / 1000;
					post("OnBuffering", String.valueOf(lastSecs));
					post("OnDrag", String.valueOf(lastSecs));
				}
			}
		}
		catch (EOFException e)
		{
			if (m_thread == me)
			{
				m_nStatus = IDLE;
				post("EnableButton", "T");
			}
		}
		catch (InterruptedException e)
		{
		}
		catch (Exception e)
		{
			if (m_thread == me)
			{
				m_strTip = "Connection failed";
				m_nStatus = IDLE;
			}
		}
	}

	private void post(String... args)
	{
		call("postMessage", new Class<?>[] { String[].class }, (Object) args);
	}

	/** Calls back the activity the player was made for, by name, as the native did through JNI. */
	private void call(String method, Class<?>[] types, Object... args)
	{
		try
		{
			Field f = MediaPlayer_from_IPS.class.getDeclaredField("m_pActivity");
			f.setAccessible(true);
			Object activity = f.get(m_player);
			activity.getClass().getMethod(method, types).invoke(activity, args);
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static String enc(String s)
	{
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}
}
