// Part of the UE server stand-in (see UEServer): live video and pan/tilt/zoom of the cameras in <Devices>.
// GET /live?camera=<DeviceDetailOID>&user=<UserID>&pwd=<MD5 of the password> streams that camera's frames
// until the client closes: plain 16x16 YUV 4:2:0 pictures in the camera's own colour with a moving bar,
// 10 a second, each sent as 'V' (1 byte), width, height, length (ints) and the samples; a camera with
// AudioOn Y also sends 'A', sample rate, channels, length and 100 ms of 16-bit PCM per picture (a device:
// plain stand-in, frames are generated). ExecParameter Rpan / Rtilt / Rzoom (NodeKey = the camera's
// DeviceDetailOID, Degree, Speed) keeps the last command in the camera's <LastPTZ>; a camera whose
// DeviceKey is 100 or less has no PTZ and gets an error.
package net.jaldanix.stubs;

import com.sun.net.httpserver.HttpExchange;

import org.w3c.dom.Element;

import java.io.DataOutputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class VideoJobs
{
	public static final int WIDTH = 16;
	public static final int HEIGHT = 16;
	public static final int FPS = 10;
	public static final int AUDIO_RATE = 8000;

	public static void register()
	{
		UEServer.addContext("/live", VideoJobs::live);
		for (String cmd : new String[] { "Rpan", "Rtilt", "Rzoom" })
			UEServer.parameter(cmd, VideoJobs::ptz);
	}

	static Element camera(String oid)
	{
		Element d = DeviceJobs.find("DeviceDetailOID", oid);
		return d != null && DeviceJobs.own(d, "ServiceID").equals("V") ? d : null;
	}

	static String ptz(Element inner, Element msg)
	{
		String oid = UEServer.text(inner, "NodeKey");
		Element cam = camera(oid);
		if (cam == null)
			return UEServer.error("1001", "No camera " + oid);
		int key = Integer.parseInt(DeviceJobs.own(cam, "DeviceKey"));
		if (key <= 100)
			return UEServer.error("1006", "Camera " + oid + " has no pan/tilt/zoom");
		Element last = UEServer.children(cam, "LastPTZ").isEmpty()
			? (Element) cam.appendChild(UEServer.site.createElement("LastPTZ")) : UEServer.children(cam, "LastPTZ").get(0);
		UEServer.set(last, "Command", UEServer.text(inner, "Command"));
		UEServer.set(last, "Degree", UEServer.text(inner, "Degree"));
		UEServer.set(last, "Speed", UEServer.text(inner, "Speed"));
		return UEServer.reply("");
	}

	static Map<String, String> query(HttpExchange ex) throws Exception
	{
		Map<String, String> q = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null)
			for (String kv : raw.split("&"))
			{
				int i = kv.indexOf('=');
				if (i > 0)
					q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		return q;
	}

	static void live(HttpExchange ex)
	{
		try
		{
			Map<String, String> q = query(ex);
			int colour;
			boolean audio;
			synchronized (UEServer.class)
			{
				UEServer.s_requests.add("GET " + ex.getRequestURI());
				Element user = LoginJobs.user(q.getOrDefault("user", ""));
				if (user == null || !ShadowLibUniTask.md5(UEServer.text(user, "Password")).equals(q.get("pwd")))
				{
					ex.sendResponseHeaders(401, -1);
					return;
				}
				Element cam = camera(q.getOrDefault("camera", ""));
				if (cam == null)
				{
					ex.sendResponseHeaders(404, -1);
					return;
				}
				colour = Integer.parseInt(DeviceJobs.own(cam, "DeviceDetailOID"));
				audio = DeviceJobs.own(cam, "AudioOn").equals("Y");
			}
			ex.sendResponseHeaders(200, 0);
			DataOutputStream out = new DataOutputStream(ex.getResponseBody());
			for (int n = 0; ; n++)
			{
				byte[] pic = picture(colour, n);
				out.writeByte('V');
				out.writeInt(WIDTH);
				out.writeInt(HEIGHT);
				out.writeInt(pic.length);
				out.write(pic);
				if (audio)
				{
					byte[] pcm = tone(n);
					out.writeByte('A');
					out.writeInt(AUDIO_RATE);
					out.writeInt(1);
					out.writeInt(pcm.length);
					out.write(pcm);
				}
				out.flush();
				Thread.sleep(1000 / FPS);
			}
		}
		catch (Exception e)
		{
			// the client closed the stream
		}
		finally
		{
			ex.close();
		}
	}

	/** Picture n of a camera: a flat colour chosen by the camera's number, a light bar moving down. */
	static byte[] picture(int camera, int n)
	{
		byte[] yuv = new byte[WIDTH * HEIGHT * 3 / 2];
		int bar = (n * 2) % HEIGHT;
		for (int y = 0; y < HEIGHT; y++)
			for (int x = 0; x < WIDTH; x++)
				yuv[y * WIDTH + x] = (byte) (y / 2 == bar / 2 ? 220 : 80);
		int u = 16 + (camera * 53) % 224, v = 16 + (camera * 97) % 224;
		int c = WIDTH * HEIGHT / 4;
		for (int i = 0; i < c; i++)
		{
			yuv[WIDTH * HEIGHT + i] = (byte) u;
			yuv[WIDTH * HEIGHT + c + i] = (byte) v;
		}
		return yuv;
	}

	/** 100 ms of a 440 Hz tone, 16-bit little-endian mono. */
	static byte[] tone(int n)
	{
		int samples = AUDIO_RATE / FPS;
		byte[] pcm = new byte[samples * 2];
		for (int i = 0; i < samples; i++)
		{
			int s = (int) (8000 * Math.sin(2 * Math.PI * 440 * (n * samples + i) / AUDIO_RATE));
			pcm[i * 2] = (byte) s;
			pcm[i * 2 + 1] = (byte) (s >> 8);
		}
		return pcm;
	}
}
