// Stand-in for the VideoPlayer native library (libVideoPlayer's natives), as a Robolectric shadow.
// Instances are slots numbered from 0 (the lowest free one is handed out). VPConnect opens the camera's
// live stream on the UE server stand-in (GET http://ip:port/live?camera=<DeviceDetailOID>, see VideoJobs);
// StartVideo runs a thread that reads its plain YUV 4:2:0 frames and calls libVideoPlayer's static
// callbacks by position, as the native did: CallBack_to_VideoDecoder with one H.264 access unit per
// frame (SPS, PPS and an IDR slice of I_PCM macroblocks) when SDKInit was told hardware decode,
// otherwise stcVideoCB with the frame as RGB565; audio chunks go to stcAudioCB.
package net.jaldanix.stubs;

import net.jaldanix.SDK.libVideoPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

@Implements(libVideoPlayer.class)
public class ShadowLibVideoPlayer
{
	/** Codec id handed to the decoder callback (ffmpeg's number for H.264). */
	public static final int CODEC_H264 = 28;

	static class Player
	{
		HttpURLConnection conn;
		DataInputStream in;
		Thread thread;
		volatile boolean stop;
		volatile boolean paused;
		volatile boolean fullDecode = true;
	}

	private boolean m_bHW;
	private final Map<Integer, Player> m_players = new HashMap<Integer, Player>();

	@Implementation
	protected static void __staticInitializer__()
	{
	}

	@Implementation
	protected void SDKInit(Object weakThis, boolean isHWCodecDecode)
	{
		m_bHW = isHWCodecDecode;
	}

	@Implementation
	protected synchronized void SDKCleanup()
	{
		for (Player p : m_players.values())
			stop(p);
		m_players.clear();
	}

	@Implementation
	protected synchronized int NewInstance()
	{
		int i = 0;
		while (m_players.containsKey(i))
			i++;
		m_players.put(i, new Player());
		return i;
	}

	@Implementation
	protected synchronized boolean DelInstance(int inst)
	{
		Player p = m_players.remove(inst);
		if (p == null)
			return false;
		stop(p);
		return true;
	}

	@Implementation
	protected void VPConnect(int inst, int isp, String p2p, int type, String username, String password, String ip,
		String port, String user, String pass, int width)
	{
		Player p = player(inst);
		if (p == null)
			return;
		stop(p);
		try
		{
			String url = "http://" + ip + ":" + port + "/live?camera=" + URLEncoder.encode(p2p, "UTF-8")
				+ "&user=" + URLEncoder.encode(username, "UTF-8") + "&pwd=" + ShadowLibUniTask.md5(password);
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			if (conn.getResponseCode() != 200)
			{
				System.err.println("VideoPlayer: stream of camera " + p2p + " refused: " + conn.getResponseCode());
				conn.disconnect();
				return;
			}
			p.conn = conn;
			p.in = new DataInputStream(conn.getInputStream());
		}
		catch (Exception e)
		{
			System.err.println("VideoPlayer: cannot open the stream of camera " + p2p + ": " + e);
		}
	}

	@Implementation
	protected int StartVideo(int inst)
	{
		Player p = player(inst);
		if (p == null || p.in == null)
			return -1;
		if (p.thread != null)
			return 0;
		p.stop = false;
		p.thread = new Thread(() -> run(inst, p), "VideoPlayer-" + inst);
		p.thread.setDaemon(true);
		p.thread.start();
		return 0;
	}

	@Implementation
	protected boolean StopVideo(int inst)
	{
		Player p = player(inst);
		if (p == null)
			return false;
		stop(p);
		return true;
	}

	@Implementation
	protected boolean PauseVideo(int inst)
	{
		Player p = player(inst);
		if (p != null)
			p.paused = true;
		return p != null;
	}

	@Implementation
	protected boolean ResumeVideo(int inst)
	{
		Player p = player(inst);
		if (p != null)
			p.paused = false;
		return p != null;
	}

	@Implementation
	protected void SetFullDecodeStatus(int inst, boolean full)
	{
		Player p = player(inst);
		if (p != null)
			p.fullDecode = full;
	}

	private synchronized Player player(int inst)
	{
		return m_players.get(inst);
	}

	private static void stop(Player p)
	{
		p.stop = true;
		if (p.conn != null)
			p.conn.disconnect();
		if (p.thread != null && p.thread != Thread.currentThread())
		{
			try
			{
				p.thread.join(2000);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		}
		p.thread = null;
		p.conn = null;
		p.in = null;
	}

	/** The frame thread: one record per frame, 'V' w h len YUV420 or 'A' rate channels len PCM16. */
	private void run(int inst, Player p)
	{
		int seq = 0;
		try
		{
			DataInputStream in = p.in;
			while (!p.stop)
			{
				int kind = in.readByte();
				int a = in.readInt();
				int b = in.readInt();
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				if (p.stop || p.paused)
					continue;
				if (kind == 'V')
				{
					if (m_bHW)
					{
						byte[] au = h264(data, a, b, seq);
						libVideoPlayer.CallBack_to_VideoDecoder(inst, au, au.length, CODEC_H264, 1, seq, a, b);
					}
					else
					{
						byte[] rgb = rgb565(data, a, b);
						libVideoPlayer.stcVideoCB(inst, rgb, rgb.length, a, b);
					}
					seq++;
				}
				else if (kind == 'A')
					libVideoPlayer.stcAudioCB(inst, data, data.length, 16, b, a);
			}
		}
		catch (Exception e)
		{
			if (!p.stop)
				System.err.println("VideoPlayer " + inst + ": stream ended: " + e);
		}
	}

	/** YUV 4:2:0 planar to RGB565 (little-endian, as Bitmap.copyPixelsFromBuffer reads it). */
	static byte[] rgb565(byte[] yuv, int w, int h)
	{
		byte[] out = new byte[w * h * 2];
		int cw = w / 2;
		for (int y = 0; y < h; y++)
		{
			for (int x = 0; x < w; x++)
			{
				int Y = (yuv[y * w + x] & 0xff) - 16;
				int U = (yuv[w * h + (y / 2) * cw + x / 2] & 0xff) - 128;
				int V = (yuv[w * h + (h / 2) * cw + (y / 2) * cw + x / 2] & 0xff) - 128;
				int r = clamp((298 * Y + 409 * V + 128) >> 8);
				int g = clamp((298 * Y - 100 * U - 208 * V + 128) >> 8);
				int bl = clamp((298 * Y + 516 * U + 128) >> 8);
				int px = ((r >> 3) << 11) | ((g >> 2) << 5) | (bl >> 3);
				out[(y * w + x) * 2] = (byte) px;
				out[(y * w + x) * 2 + 1] = (byte) (px >> 8);
			}
		}
		return out;
	}

	private static int clamp(int v)
	{
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}

	/** One Annex B access unit: SPS, PPS and an IDR picture whose macroblocks carry the samples as I_PCM. */
	static byte[] h264(byte[] yuv, int w, int h, int seq)
	{
		int mbw = w / 16, mbh = h / 16;
		Bits sps = new Bits();
		sps.u(8, 66);
		sps.u(8, 0xC0);
		sps.u(8, 30);
		sps.ue(0);
		sps.ue(0);
		sps.ue(2);
		sps.ue(1);
		sps.u(1, 0);
		sps.ue(mbw - 1);
		sps.ue(mbh - 1);
		sps.u(1, 1);
		sps.u(1, 1);
		sps.u(1, 0);
		sps.u(1, 0);
		sps.trailing();
		Bits pps = new Bits();
		pps.ue(0);
		pps.ue(0);
		pps.u(1, 0);
		pps.u(1, 0);
		pps.ue(0);
		pps.ue(0);
		pps.ue(0);
		pps.u(1, 0);
		pps.u(2, 0);
		pps.se(0);
		pps.se(0);
		pps.se(0);
		pps.u(1, 1);
		pps.u(1, 0);
		pps.u(1, 0);
		pps.trailing();
		Bits idr = new Bits();
		idr.ue(0);
		idr.ue(7);
		idr.ue(0);
		idr.u(4, 0);
		idr.ue(seq & 1);
		idr.u(1, 0);
		idr.u(1, 0);
		idr.se(0);
		idr.ue(1);
		int cw = w / 2, ch = h / 2;
		for (int my = 0; my < mbh; my++)
		{
			for (int mx = 0; mx < mbw; mx++)
			{
				idr.ue(25);
				idr.align();
				for (int y = 0; y < 16; y++)
					for (int x = 0; x < 16; x++)
						idr.u(8, yuv[(my * 16 + y) * w + mx * 16 + x] & 0xff);
				for (int plane = 0; plane < 2; plane++)
					for (int y = 0; y < 8; y++)
						for (int x = 0; x < 8; x++)
							idr.u(8, yuv[w * h + plane * cw * ch + (my * 8 + y) * cw + mx * 8 + x] & 0xff);
			}
		}
		idr.trailing();
		ByteArrayOutputStream au = new ByteArrayOutputStream();
		nal(au, 0x67, sps);
		nal(au, 0x68, pps);
		nal(au, 0x65, idr);
		return au.toByteArray();
	}

	/** Start code, NAL header and the payload with emulation prevention bytes. */
	private static void nal(ByteArrayOutputStream au, int header, Bits rbsp)
	{
		au.write(0);
		au.write(0);
		au.write(0);
		au.write(1);
		au.write(header);
		int zeros = 0;
		for (byte b : rbsp.out.toByteArray())
		{
			if (zeros == 2 && (b & 0xff) <= 3)
			{
				au.write(3);
				zeros = 0;
			}
			au.write(b);
			zeros = b == 0 ? zeros + 1 : 0;
		}
	}

	static class Bits
	{
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		int cur, n;

		void u(int bits, int v)
		{
			for (int i = bits - 1; i >= 0; i--)
			{
				cur = (cur << 1) | ((v >> i) & 1);
				if (++n == 8)
				{
					out.write(cur);
					cur = 0;
					n = 0;
				}
			}
		}

		void ue(int v)
		{
			int len = 32 - Integer.numberOfLeadingZeros(v + 1);
			u(len - 1, 0);
			u(len, v + 1);
		}

		void se(int v)
		{
			ue(v <= 0 ? -2 * v : 2 * v - 1);
		}

		void align()
		{
			while (n != 0)
				u(1, 0);
		}

		void trailing()
		{
			u(1, 1);
			align();
		}
	}
}
