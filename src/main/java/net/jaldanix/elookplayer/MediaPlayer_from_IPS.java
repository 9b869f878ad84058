/*
 * Keeps the play position and buffered position in seconds and maps each to a pixel offset along
 * the frame width, so the drag thumb and progress bar follow them. The three views are looked up
 * once in the constructor, so the activity's content view must already contain those ids. The
 * remaining calls go to native code, and the public flags are plain fields with no
 * synchronisation.
 */
package net.jaldanix.elookplayer;

import net.jaldanix.IPSTools.R;
import net.jaldanix.SDK.Common;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

/**
 * Recorded-file player of the UE server (native). The native calls back the activity's public
 * drawImage(byte[],int,int,int) and postMessage(String[]); this side moves the progress bar
 * (txtProgress) and drag thumb (txtDrag) at the bottom of the activity's layoutFrame.
 */
@SuppressWarnings("deprecation")
public class MediaPlayer_from_IPS
{
	public int m_nTotalSeconds = 0;
	public int m_nBlankSeconds = 0;
	public int m_nPlaySeconds = 0;
	public int m_nLastX = 0;
	public boolean m_bOnDrag = false;
	public boolean m_bDown = false;
	public boolean m_bAVIRecording = false;
	public boolean m_bDownloading = false;
	public boolean m_bPlaying = false;
	public boolean m_bInBuffer = false;
	public boolean m_bExitThread = false;

	private Activity m_pActivity;
	private View m_vFrame;
	private View m_txtProgress;
	private View m_txtDrag;
	private int m_nBufferSeconds = 0;

	public MediaPlayer_from_IPS(Activity activity)
	{
		m_pActivity = activity;
		m_vFrame = activity.findViewById(R.id.layoutFrame);
		m_txtProgress = activity.findViewById(R.id.txtProgress);
		m_txtDrag = activity.findViewById(R.id.txtDrag);
	}

	public native void RequestImage(String ip, int port, String user, String pwd, String file, String start, String end);

	public native void jniClose(int idx);

	public native void jniPlay(int speed, int idx);

	public native void jniPlayBack(int idx);

	public native void jniPause(int frameIdx, int idx);

	public native void jniUnloadPlayer(int idx);

	public native int jniGetMediaStatus(int idx);

	public native String jniGetTip(int idx);

	public native String jniGetLocation(int idx);

	public native String jniGetFrameTime(int idx);

	public native boolean jniCheckFrame(int idx);

	public native void jniJumpTo(float secs, boolean fromProgressBar, int idx);

	public native void jniReplay(int idx);

	public native void jniMoveTo(float secs, boolean inProgressBar, boolean down, int idx);

	/**
	 * The frame index is the current position in seconds, as last set by stepTo.
	 */
	public int getFrameIndex()
	{
		return m_nPlaySeconds;
	}

	public boolean checkTouchEvent(MotionEvent e)
	{
		// True when the touch falls in the drag-bar strip, that is, within dragBarHeight pixels of
		// the frame's bottom edge.
		return e.getY() >= m_vFrame.getHeight() - Common.dragBarHeight;
	}

	public void stepTo(int secs)
	{
		m_nPlaySeconds = secs;
		// The thumb's left edge sits at positionOf(secs) along the bottom strip; at the last
		// second it lies flush with the right edge.
		m_txtDrag.setLayoutParams(new AbsoluteLayout.LayoutParams(Common.dragBarWidth, Common.dragBarHeight,
				positionOf(secs), m_vFrame.getHeight() - Common.dragBarHeight));
	}

	public void bufferTo(int secs)
	{
		m_nBufferSeconds = secs;
		// The bar starts at x=0 and reaches the right edge of where the thumb would be at secs.
		m_txtProgress.setLayoutParams(new AbsoluteLayout.LayoutParams(positionOf(secs) + Common.dragBarWidth,
				Common.dragBarHeight, 0, m_vFrame.getHeight() - Common.dragBarHeight));
	}

	public void onBuffering(int secs)
	{
		m_bInBuffer = true;
		bufferTo(secs);
	}

	public void onTotalSeconds(int total, int blank)
	{
		m_nTotalSeconds = total;
		// Changing the total does not move either view until the next stepTo or bufferTo.
		m_nBlankSeconds = blank;
	}

	public void setSeconds(int total)
	{
		m_nTotalSeconds = total;
	}

	public void resizeInterrupts()
	{
		// Recomputes the thumb layout from the stored seconds against the frame's current size.
		stepTo(m_nPlaySeconds);
	}

	public void resetBuffering()
	{
		bufferTo(m_nBufferSeconds);
	}

	public void resetBuffering2()
	{
		m_bInBuffer = false;
		// Leaving the buffering state shrinks the progress bar back to the play position.
		bufferTo(m_nPlaySeconds);
	}

	private int positionOf(int secs)
	{
		// While no total is known (0 or negative), every position maps to x=0, which avoids a
		// division by zero.
		if (m_nTotalSeconds <= 0)
		{
			return 0;
		}
		// The long multiply avoids int overflow. For example, 30 s of 120 s on a 1000-pixel frame
		// with a 40-pixel thumb gives 30*960/120 = 240.
		return (int) ((long) secs * (m_vFrame.getWidth() - Common.dragBarWidth) / m_nTotalSeconds);
	}
}
