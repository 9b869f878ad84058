// Part of the UE server stand-in (see UEServer): the recordings. The site file's <Recordings> holds one
// <Recording> per recorded file (DeviceDetailOID, VideoFileName, StartTime, EndTime, VideoFileSize, Type:
// S = schedule, anything else = alarm event). LoadSchdRecording / LoadAlarmRecording answer a camera's
// files newest first, PageSize at a time, those ending before EndTime when it is given.
// GET /playback?FileName=..&UserID=..&Password=.. streams the frames of a file: header
// X-Total-Seconds, then per frame int32 offset in ms, int16 width, int16 height, width*height RGB565
// pixels (little endian); FRAMES_PER_SECOND frames per second of recording.
package net.jaldanix.stubs;

import com.sun.net.httpserver.HttpExchange;

import org.w3c.dom.Element;

import java.io.DataOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RecordingJobs
{
	public static final int FRAMES_PER_SECOND = 4;
	public static final int FRAME_WIDTH = 64;
	public static final int FRAME_HEIGHT = 48;

	public static void register()
	{
		UEServer.job("LoadSchdRecording", (inner, msg) -> search(inner, true));
		UEServer.job("LoadAlarmRecording", (inner, msg) -> search(inner, false));
		UEServer.addContext("/playback", RecordingJobs::play);
	}

	private static String search(Element inner, boolean schedule) throws Exception
	{
		Element user = LoginJobs.user(UEServer.text(inner, "UserID"));
		if (user == null || !ShadowLibUniTask.md5(UEServer.text(user, "Password")).equals(UEServer.text(inner, "Pwd")))
			return UEServer.error("1003", "Invalid user ID or password");
		String oid = UEServer.text(inner, "DeviceDetailOID");
		// the app sends the time part with hyphens (yyyy-MM-dd HH-mm-ss); the stored times use colons
		String end = UEServer.text(inner, "EndTime").trim();
		if (end.length() == 19)
			end = end.substring(0, 11) + end.substring(11).replace('-', ':');
		int size = Integer.parseInt(UEServer.text(inner, "PageSize").isEmpty() ? "25" : UEServer.text(inner, "PageSize"));
		List<Element> found = new ArrayList<Element>();
		for (Element r : UEServer.children(UEServer.section("Recordings"), "Recording"))
		{
			if (!UEServer.text(r, "DeviceDetailOID").equals(oid) || UEServer.text(r, "Type").equals("S") != schedule)
				continue;
			if (!end.isEmpty() && UEServer.text(r, "EndTime").compareTo(end) >= 0)
				continue;
			found.add(r);
		}
		found.sort((a, b) -> UEServer.text(b, "StartTime").compareTo(UEServer.text(a, "StartTime")));
		String name = cameraName(oid);
		StringBuilder sb = new StringBuilder("<SearchResult>");
		for (int i = 0; i < found.size() && i < size; i++)
		{
			Element r = found.get(i);
			sb.append(UEServer.record("Record", r, "VideoFileName", "StartTime", "EndTime", "VideoFileSize", "Type"));
			sb.insert(sb.length() - "</Record>".length(), "<DeviceName>" + UEServer.escape(name) + "</DeviceName>");
		}
		return UEServer.reply(sb.append("</SearchResult>").toString());
	}

	private static String cameraName(String detailOid)
	{
		for (Element d : UEServer.children(UEServer.section("Devices"), "Device"))
			if (UEServer.text(d, "DeviceDetailOID").equals(detailOid))
				return UEServer.text(d, "DeviceName");
		return "";
	}

	private static void play(HttpExchange ex)
	{
		try
		{
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			Element rec = null;
			synchronized (UEServer.class)
			{
				Element user = LoginJobs.user(q.getOrDefault("UserID", ""));
				if (user == null || !UEServer.text(user, "Password").equals(q.getOrDefault("Password", "")))
				{
					ex.sendResponseHeaders(403, -1);
					return;
				}
				for (Element r : UEServer.children(UEServer.section("Recordings"), "Recording"))
					if (UEServer.text(r, "VideoFileName").equals(q.getOrDefault("FileName", "")))
						rec = r;
			}
			if (rec == null)
			{
				ex.sendResponseHeaders(404, -1);
				return;
			}
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			int total = (int) ((f.parse(UEServer.text(rec, "EndTime")).getTime() - f.parse(UEServer.text(rec, "StartTime")).getTime()) / 1000);
			int color = UEServer.text(rec, "VideoFileName").hashCode() & 0x7BEF;
			ex.getResponseHeaders().add("X-Total-Seconds", String.valueOf(total));
			ex.sendResponseHeaders(200, 0);
			DataOutputStream out = new DataOutputStream(ex.getResponseBody());
			byte[] pixels = new byte[FRAME_WIDTH * FRAME_HEIGHT * 2];
			for (int n = 0; n < total * FRAMES_PER_SECOND; n++)
			{
				// a plain picture of the file: its colour, with a white bar that moves across as the file plays
				int bar = n * FRAME_WIDTH / (total * FRAMES_PER_SECOND);
				for (int y = 0; y < FRAME_HEIGHT; y++)
					for (int x = 0; x < FRAME_WIDTH; x++)
					{
						int p = x == bar ? 0xFFFF : color;
						pixels[(y * FRAME_WIDTH + x) * 2] = (byte) p;
						pixels[(y * FRAME_WIDTH + x) * 2 + 1] = (byte) (p >> 8);
					}
				out.writeInt(n * 1000 / FRAMES_PER_SECOND);
				out.writeShort(FRAME_WIDTH);
				out.writeShort(FRAME_HEIGHT);
				out.write(pixels);
			}
			out.close();
		}
		catch (Exception e)
		{
			ex.close();
		}
	}

	private static Map<String, String> query(String raw)
	{
		Map<String, String> q = new HashMap<String, String>();
		if (raw == null)
			return q;
		for (String kv : raw.split("&"))
		{
			int eq = kv.indexOf('=');
			if (eq > 0)
				q.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return q;
	}
}
