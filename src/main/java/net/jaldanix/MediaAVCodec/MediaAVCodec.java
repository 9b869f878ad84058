/*
 * Wraps an Android MediaCodec AVC decoder bound to one Surface. Every public method is
 * synchronized, so feeding, reconfiguring and closing from different threads never overlap. Exec
 * does nothing until setDecodeParameter has produced a codec, and nothing after Close.
 */
package net.jaldanix.MediaAVCodec;

import java.nio.ByteBuffer;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

/**
 * H.264 decoder that renders onto a Surface. setDecodeParameter configures and starts it, Exec
 * queues one access unit and releases every ready output buffer to the surface, Close stops it.
 */
public class MediaAVCodec
{
	private static final String tag = "MediaAVCodec";
	private static final String MIME_AVC = "video/avc";
	private static final long TIMEOUT_US = 10000;

	public static class AVCodecParameter
	{
		public int m_nCodec;
		public int m_nWidth;
		public int m_nHeight;

		public AVCodecParameter(int codec, int w, int h)
		{
			m_nCodec = codec;
			m_nWidth = w;
			m_nHeight = h;
		}

		/**
		 * Compares all three values, which lets a caller tell whether a stream still matches the
		 * current setup.
		 */
		public boolean isSame(int codec, int w, int h)
		{
			return m_nCodec == codec && m_nWidth == w && m_nHeight == h;
		}
	}

	private Enum_MediaAVCodec m_Type;
	private Surface m_Surface;
	private MediaCodec m_Codec = null;
	private AVCodecParameter m_Parameter = null;
	private long m_nFrameCount = 0;

	public MediaAVCodec(Enum_MediaAVCodec type, Surface surface)
	{
		m_Type = type;
		m_Surface = surface;
	}

	public synchronized AVCodecParameter getAVCodecParameter()
	{
		return m_Parameter;
	}

	public synchronized void setDecodeParameter(int codec, int w, int h)
	{
		m_Parameter = new AVCodecParameter(codec, w, h);
		m_nFrameCount = 0;
		try
		{
			// The decoder is always created for video/avc; the codec value is kept only in
			// m_Parameter.
			m_Codec = MediaCodec.createDecoderByType(MIME_AVC);
			MediaFormat format = MediaFormat.createVideoFormat(MIME_AVC, w, h);
			m_Codec.configure(format, m_Surface, null, 0);
			m_Codec.start();
		}
		catch (Exception e)
		{
			Log.e(tag, m_Type + " configure failed: " + e.getMessage());
			// After a failure m_Codec is null, so later Exec calls return at once.
			if(m_Codec != null)
			{
				m_Codec.release();
				m_Codec = null;
			}
		}
	}

	public synchronized void Exec(byte[] frame, int size)
	{
		if(m_Codec == null || frame == null)
		{
			return;
		}
		try
		{
			// Waits up to 10 ms for an input buffer; if none becomes free, the frame is dropped
			// but output is still drained.
			int nIn = m_Codec.dequeueInputBuffer(TIMEOUT_US);
			if(nIn >= 0)
			{
				ByteBuffer buf = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? m_Codec.getInputBuffer(nIn) : m_Codec.getInputBuffers()[nIn];
				buf.clear();
				// A frame larger than the buffer is cut to the buffer's capacity.
				int nLen = Math.min(size, buf.capacity());
				buf.put(frame, 0, nLen);
				// Timestamps assume 30 frames per second: count 45 gives 45 * 1000000 / 30 =
				// 1500000 microseconds.
				m_Codec.queueInputBuffer(nIn, 0, nLen, m_nFrameCount * 1000000L / 30, 0);
				m_nFrameCount++;
			}
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			int nOut = m_Codec.dequeueOutputBuffer(info, 0);
			// Drains without waiting, rendering each decoded buffer to the surface and stepping
			// past format and buffer-change notices; it stops at the first try-again result.
			while(nOut >= 0 || nOut == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED || nOut == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
			{
				if(nOut >= 0)
				{
					m_Codec.releaseOutputBuffer(nOut, true);
				}
				nOut = m_Codec.dequeueOutputBuffer(info, 0);
			}
		}
		catch (Exception e)
		{
			Log.e(tag, "Exec: " + e.getMessage());
		}
	}

	public synchronized void Close()
	{
		if(m_Codec != null)
		{
			try
			{
				// stop can throw in some codec states; release still runs afterwards.
				m_Codec.stop();
			}
			catch (Exception e)
			{
				Log.e(tag, "Close: " + e.getMessage());
			}
			m_Codec.release();
			m_Codec = null;
		}
		m_Parameter = null;
	}
}
