/*
 * Each pane owns one native player id from m_pMedia and two surfaces, and SetVisible shows the one
 * that matches isHWDisplay. Play stops any current stream, connects the chosen entry of
 * m_DeviceDetailArray and marks the pane playing; Release also frees the native id and the audio
 * track. The decode callbacks draw RGB565 frames onto the plain surface and stream PCM to an
 * AudioTrack.
 */
package net.jaldanix.SDK;

import java.nio.ByteBuffer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

/**
 * One video pane: a plain surface for RGB565 frames and a hardware surface for MediaAVCodec.
 * The pane takes its native player instance when it is set up, in pane order, so that the instance id
 * equals the pane's index (the callbacks and Decoding use it as one). m_nInstance is that id while a
 * camera plays, -1 otherwise.
 */
public class PlayView
{
	public static final String tag = "PlayView";

	public boolean m_bFullScreen = false;
	public boolean isHWDisplay = false;
	public SurfaceView m_pSurface = null;
	public SurfaceView m_pSurfaceHW = null;
	public CameraDetailInfo m_pCurrDevice = null;
	public int m_nInstance = -1;
	public int m_nFPS = 0;
	public int m_nCurrFrames = 0;

	private SDKInterface m_pMain = null;
	private boolean m_bViaIP = false;
	private boolean m_bFullDecode = true;
	private int m_nNativeID = -1;
	private Bitmap m_Bitmap = null;
	private AudioTrack m_AudioTrack = null;

	public PlayView(SDKInterface pMain)
	{
		m_pMain = pMain;
	}

	public void Init(SurfaceView pSurface, SurfaceView pSurfaceHW, boolean bViaIP)
	{
		m_pSurface = pSurface;
		m_pSurfaceHW = pSurfaceHW;
		m_bViaIP = bViaIP;
		if(m_pMain.m_pMedia != null)
		{
			m_nNativeID = m_pMain.m_pMedia.NewInstance();
			// Compares the id with the count of panes already in m_PlayViewArray; a mismatch is
			// only logged.
			if(m_nNativeID != m_pMain.m_PlayViewArray.size())
			{
				Log.w(tag, "player instance " + m_nNativeID + " for pane " + m_pMain.m_PlayViewArray.size());
			}
		}
	}

	public Surface getSurfaceHW()
	{
		return m_pSurfaceHW.getHolder().getSurface();
	}

	public void Play(int nChannel)
	{
		Stop();
		// An out-of-range channel leaves the pane stopped with no device; without m_pMedia, the
		// device is recorded but nothing plays.
		if(nChannel < 0 || nChannel >= m_pMain.m_DeviceDetailArray.size())
		{
			return;
		}
		m_pCurrDevice = m_pMain.m_DeviceDetailArray.get(nChannel);
		if(m_pMain.m_pMedia == null)
		{
			return;
		}
		// After Release the id is -1, so a new native instance is taken here.
		if(m_nNativeID == -1)
		{
			m_nNativeID = m_pMain.m_pMedia.NewInstance();
		}
		m_pMain.m_pMedia.VPConnect(m_nNativeID, 0, m_pCurrDevice.DeviceDetailOID, 0,
				m_pMain.m_szUserID, m_pMain.m_szUserPwd, m_pMain.m_szServerIP, String.valueOf(m_pMain.m_nServerPort),
				m_pCurrDevice.DeviceAccount, m_pCurrDevice.DevicePassword, m_pMain.viewer_width);
		m_pMain.m_pMedia.SetFullDecodeStatus(m_nNativeID, m_bFullDecode);
		// The pane counts as playing only when StartVideo returns 0; otherwise m_nInstance stays
		// -1, and pause, resume and full-decode calls to the player are skipped.
		if(m_pMain.m_pMedia.StartVideo(m_nNativeID) == 0)
		{
			m_nInstance = m_nNativeID;
		}
	}

	private void Stop()
	{
		if(m_nInstance != -1 && m_pMain.m_pMedia != null)
		{
			m_pMain.m_pMedia.StopVideo(m_nInstance);
		}
		m_nInstance = -1;
		m_nCurrFrames = 0;
		m_pCurrDevice = null;
	}

	public void Release()
	{
		Stop();
		if(m_nNativeID != -1 && m_pMain.m_pMedia != null)
		{
			m_pMain.m_pMedia.DelInstance(m_nNativeID);
		}
		m_nNativeID = -1;
		if(m_AudioTrack != null)
		{
			m_AudioTrack.release();
			m_AudioTrack = null;
		}
	}

	public void SetFullDecode(boolean bStatus)
	{
		// The flag is kept so that the next Play applies it, and it is passed to the player at
		// once if one is running.
		m_bFullDecode = bStatus;
		if(m_nInstance != -1 && m_pMain.m_pMedia != null)
		{
			m_pMain.m_pMedia.SetFullDecodeStatus(m_nInstance, bStatus);
		}
	}

	public void PauseVideo()
	{
		if(m_nInstance != -1 && m_pMain.m_pMedia != null)
		{
			m_pMain.m_pMedia.PauseVideo(m_nInstance);
		}
	}

	public void ResumeVideo()
	{
		if(m_nInstance != -1 && m_pMain.m_pMedia != null)
		{
			m_pMain.m_pMedia.ResumeVideo(m_nInstance);
		}
	}

	public void SetVisible(boolean bVisible)
	{
		if(bVisible)
		{
			m_pSurface.setVisibility(isHWDisplay ? View.GONE : View.VISIBLE);
			m_pSurfaceHW.setVisibility(isHWDisplay ? View.VISIBLE : View.GONE);
		}
		else
		{
			m_pSurface.setVisibility(View.GONE);
			m_pSurfaceHW.setVisibility(View.GONE);
		}
	}

	public void DoFoces()
	{
		// m_pCurrDevice is null for an idle pane, so the callback can receive null.
		m_pMain.m_pCurrPlayView = this;
		if(m_pMain.m_pCallBackFun != null)
		{
			m_pMain.m_pCallBackFun.OnFocesPlayView(m_pCurrDevice);
		}
	}

	public void OnTimeCheckFPS()
	{
		// m_nFPS becomes the number of frames counted since the previous call; if it is called
		// once a second, that is frames per second.
		m_nFPS = m_nCurrFrames;
		m_nCurrFrames = 0;
	}

	public void OnVideoDecode(int nInstance, byte[] frame, int size, int w, int h)
	{
		// Frames are counted before any check, so frames handed to full screen or skipped still
		// add to the rate.
		m_nCurrFrames++;
		if(m_bFullScreen && m_pMain.m_pFullScreen != null)
		{
			m_pMain.m_pFullScreen.OnVideoDecode(frame, size, w, h);
			return;
		}
		// RGB565 uses 2 bytes per pixel, so a 640x480 frame needs at least 614400 bytes or it is
		// dropped.
		if(frame == null || size < w * h * 2)
		{
			return;
		}
		SurfaceHolder holder = m_pSurface.getHolder();
		Canvas canvas = holder.lockCanvas();
		// lockCanvas returns null while the surface is not ready, and the frame is then skipped.
		if(canvas != null)
		{
			// The bitmap is rebuilt only when the frame size changes, and it is stretched over the
			// whole canvas.
			if(m_Bitmap == null || m_Bitmap.getWidth() != w || m_Bitmap.getHeight() != h)
			{
				m_Bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
			}
			m_Bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(frame, 0, w * h * 2));
			canvas.drawColor(Color.BLACK);
			canvas.drawBitmap(m_Bitmap, new Rect(0, 0, w, h), new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
			holder.unlockCanvasAndPost(canvas);
		}
	}

	public void OnAudioDecode(int nInstance, byte[] buf, int size, int nBitPerSample, int nChannels, int nSampleRate)
	{
		if(!m_pMain.m_bEnableAudio || buf == null || nSampleRate <= 0)
		{
			return;
		}
		try
		{
			// A new track is built only when none exists or the sample rate changes; the old track
			// is released first.
			if(m_AudioTrack == null || m_AudioTrack.getSampleRate() != nSampleRate)
			{
				if(m_AudioTrack != null)
				{
					m_AudioTrack.release();
				}
				// Two channels mean stereo and any other count means mono; 8 bits per sample means
				// 8-bit PCM and any other value means 16-bit.
				int nChannelCfg = (nChannels == 2) ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
				int nEncoding = (nBitPerSample == 8) ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
				int nMin = AudioTrack.getMinBufferSize(nSampleRate, nChannelCfg, nEncoding);
				m_AudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, nSampleRate, nChannelCfg, nEncoding,
						Math.max(nMin, size), AudioTrack.MODE_STREAM);
				m_AudioTrack.play();
			}
			m_AudioTrack.write(buf, 0, size);
		}
		catch (Exception e)
		{
			Log.e(tag, "OnAudioDecode: " + e.getMessage());
		}
	}
}
