/*
 * Shows one recorded file as a stream of decoded frames and drives play and pause through
 * MediaPlayer_from_IPS. onCreate reads the extras, shows the name and time range, disables both
 * buttons and, unless the size check rejects the file, asks the player for it with the times
 * rewritten as space-separated fields. The player's own thread calls drawImage and postMessage,
 * and both hand their view work to a main-looper Handler. The m_bPlaying flag on the player object
 * decides which button is enabled. onDestroy sets the player's exit flag and unloads it.
 */
package net.jaldanix.elookplayer;

import net.jaldanix.IPSTools.R;
import net.jaldanix.SDK.Common;
import net.jaldanix.SDK.libUniTask;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Plays one recorded file. Extras: OID (int), FileName, StartTime, EndTime (yyyy-MM-dd HH:mm:ss),
 * FileSize, Type. The file is requested from the server through MediaPlayer_from_IPS, which calls
 * back drawImage for each frame and postMessage for the progress.
 */
public class Playback_Player extends Activity implements View.OnClickListener
{
	private static final String TAG = "Playback_Player";

	private MediaPlayer_from_IPS m_vPlayer = null;
	private ImageView m_vFrameImage = null;
	private TextView m_txtDrag = null;
	private TextView m_txtTime = null;
	private ImageButton m_btnPlay = null;
	private ImageButton m_btnPause = null;
	/**
	 * Bound to the main looper, so work posted from the player's thread runs on the UI thread.
	 */
	private final Handler m_handler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playback_player);
		Bundle extras = getIntent().getExtras();
		// Missing extras fall back to empty strings, and FileSize falls back to "0", which the
		// size check below rejects.
		String fileName = extras.getString("FileName", "");
		String startTime = extras.getString("StartTime", "");
		String endTime = extras.getString("EndTime", "");
		String fileSize = extras.getString("FileSize", "0");
		Log.i(TAG, "file=" + fileName + ", " + startTime + " - " + endTime + ", size=" + fileSize);

		((TextView) findViewById(R.id.lblName)).setText(fileName + "\n" + startTime + " - " + endTime);
		m_vFrameImage = (ImageView) findViewById(R.id.surPlayer);
		m_txtDrag = (TextView) findViewById(R.id.txtDrag);
		m_txtTime = (TextView) findViewById(R.id.lblDesc);
		m_btnPlay = (ImageButton) findViewById(R.id.btnPlay);
		m_btnPlay.setOnClickListener(this);
		m_btnPause = (ImageButton) findViewById(R.id.btnPause);
		m_btnPause.setOnClickListener(this);
		// Both buttons start disabled until an EnableButton message arrives with "T".
		setPlayButtonEnabled(false);

		// Created before the size check, so onDestroy and the click handler find a player even
		// when no file was requested.
		m_vPlayer = new MediaPlayer_from_IPS(this);
		// Same rule as the search screen: files under 10 KB (but not the placeholder size 1) hold no video.
		long size = Long.parseLong(fileSize);
		// For example a size of 5000 shows the toast and returns, while 1 and 10240 both go on to
		// the request; a FileSize that is not a number makes parseLong throw before this check.
		if (size < 10240 && size != 1)
		{
			Toast.makeText(this, R.string.filesize_zero, Toast.LENGTH_SHORT).show();
			return;
		}
		// Server address, port and credentials are read from static fields of libUniTask at this
		// moment.
		m_vPlayer.RequestImage(libUniTask.m_strServerIP, libUniTask.m_nPort, libUniTask.m_strUser, libUniTask.m_strPwd,
				fileName, toPlayerTime(startTime), toPlayerTime(endTime));
	}

	@Override
	protected void onDestroy()
	{
		// Sets the flag read by the player's thread, then unloads the player.
		m_vPlayer.m_bExitThread = true;
		m_vPlayer.jniUnloadPlayer(0);
		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		// The clicked view is matched by identity against the two buttons.
		if (v == m_btnPlay)
		{
			m_vPlayer.jniPlay(1, 0);
			m_vPlayer.m_bPlaying = true;
		}
		else if (v == m_btnPause)
		{
			m_vPlayer.jniPause(m_vPlayer.getFrameIndex(), 0);
			m_vPlayer.m_bPlaying = false;
		}
		// Both buttons are re-enabled and then narrowed by m_bPlaying, so only the opposite action
		// stays clickable.
		setPlayButtonEnabled(true);
	}

	private void setPlayButtonEnabled(boolean bEnabled)
	{
		// With bEnabled true exactly one button is enabled, Play while stopped and Pause while
		// playing; with false both are disabled.
		m_btnPlay.setEnabled(bEnabled && !m_vPlayer.m_bPlaying);
		m_btnPause.setEnabled(bEnabled && m_vPlayer.m_bPlaying);
	}

	/** "yyyy-MM-dd HH:mm:ss" as the player takes it: "yyyy MM dd HH mm ss". */
	private static String toPlayerTime(String time)
	{
		// Slashes are turned into spaces too, so a date written with '/' gives the same result.
		return time.replace('-', ' ').replace(':', ' ').replace('/', ' ');
	}

	/** Called by the player's thread with one RGB565 frame. */
	public void drawImage(byte[] buff, int nSize, int w, int h)
	{
		// One int per pixel; the loop stops at w*h pixels or when the buffer runs out, leaving any
		// pixels it did not reach at 0, which is transparent black.
		int[] colors = new int[w * h];
		for (int i = 0; i < colors.length && i * 2 + 1 < nSize; i++)
		{
			// Each pixel takes two bytes, low byte first.
			int p = (buff[i * 2] & 0xff) | ((buff[i * 2 + 1] & 0xff) << 8);
			// The 5-bit red, 6-bit green and 5-bit blue fields are scaled to 0..255 under full
			// alpha; for example the pixel 0xF800 gives red 31*255/31 = 255 with green and blue 0,
			// so 0xffff0000.
			colors[i] = 0xff000000 | ((p >> 11 & 0x1f) * 255 / 31) << 16 | ((p >> 5 & 0x3f) * 255 / 63) << 8 | (p & 0x1f) * 255 / 31;
		}
		// The bitmap is built on the calling thread and only setImageBitmap is posted to the UI
		// thread.
		final Bitmap bmp = Bitmap.createBitmap(colors, w, h, Bitmap.Config.ARGB_8888);
		m_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				m_vFrameImage.setImageBitmap(bmp);
			}
		});
	}

	/** Called by the player's thread: OnTotalSeconds, OnDrag, OnBuffering, EnableButton. */
	public void postMessage(final String[] args)
	{
		m_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// A message arriving after the activity is destroyed is dropped before any view is
				// touched.
				if (isDestroyed())
				{
					return;
				}
				// The drag bar's size is stored in Common the first time a message sees
				// dragBarHeight at 0; if the view has not been laid out yet its height reads 0 and
				// the next message tries again.
				if (Common.dragBarHeight == 0)
				{
					Common.dragBarHeight = m_txtDrag.getHeight();
					Common.dragBarWidth = m_txtDrag.getWidth();
				}
				// args[0] names the event and the entries after it carry its arguments.
				if (args[0].equalsIgnoreCase("OnTotalSeconds"))
				{
					// The two integers go to the player, playback is marked running, and the clock
					// starts at 00:00.
					m_vPlayer.onTotalSeconds(Integer.parseInt(args[1]), Integer.parseInt(args[2]));
					m_vPlayer.m_bPlaying = true;
					showTime(0);
				}
				else if (args[0].equalsIgnoreCase("OnDrag"))
				{
					// Moves the player to the second given in args[1] and shows that position.
					m_vPlayer.stepTo(Integer.parseInt(args[1]));
					showTime(Integer.parseInt(args[1]));
				}
				else if (args[0].equalsIgnoreCase("OnBuffering"))
				{
					m_vPlayer.onBuffering(Integer.parseInt(args[1]));
				}
				else if (args[0].equalsIgnoreCase("EnableButton"))
				{
					// A media status of 0 marks the player stopped before the buttons are set, so
					// Play becomes the enabled one.
					if (m_vPlayer.jniGetMediaStatus(0) == 0)
					{
						m_vPlayer.m_bPlaying = false;
					}
					// Only "T", in any case, enables the buttons.
					setPlayButtonEnabled(args[1].equalsIgnoreCase("T"));
					// An empty tip leaves the time label as it was.
					if (!m_vPlayer.jniGetTip(0).equals(""))
					{
						m_txtTime.setText(m_vPlayer.jniGetTip(0));
					}
				}
			}
		});
	}

	private void showTime(int secs)
	{
		// The player's frame time, then the position and the total as mm:ss.
		m_txtTime.setText(m_vPlayer.jniGetFrameTime(0) + "   " + clock(secs) + " / " + clock(m_vPlayer.m_nTotalSeconds));
	}

	private static String clock(int secs)
	{
		// Minutes are not folded into hours: 3725 seconds gives "62:05".
		return String.format("%02d:%02d", secs / 60, secs % 60);
	}
}
