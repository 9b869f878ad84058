// Stand-in for an IP camera's HTTP CGI (a device: plain stand-in), the UPnP camera of the site file
// (<Devices><Network>, Mac 00:11:22:33:CC:03) at 127.0.0.1:8080, the address the UE stand-in reports for it.
// Basic auth admin / PASSWORD. It keeps the settings it is given (Wi-Fi, video, audio) in memory:
// /asp/config.cgi?action=list lists them, /date.cgi answers the time, /asp/test.cgi?action=ap_info lists the
// Wi-Fi networks the camera sees (NETWORKS), /cgi-bin/admin/config.cgi?k=v&...&action=update stores them.
package net.jaldanix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class CameraCgi
{
	public static final int PORT = 8080;
	public static final String MAC = "00:11:22:33:CC:03";
	public static final String PASSWORD = "";
	/** The Wi-Fi networks the camera sees: SSID, BSSID, encryption, WPA method, cipher. */
	public static final String[][] NETWORKS = {
		{ "HomeNet", "00:11:22:33:44:55", "WPA", "WPA2PSK", "AES" },
		{ "CafeOpen", "66:77:88:99:AA:BB", "NONE", "NONE", "NONE" } };
	/** The camera's settings, as config.cgi lists them. */
	public static final Map<String, String> s_settings = new LinkedHashMap<String, String>();
	private static HttpServer s_http;

	/** Starts the camera once; every call resets its settings. */
	public static synchronized void start() throws Exception
	{
		synchronized (s_settings)
		{
			s_settings.clear();
			s_settings.put("Network.Interface.I1.Active.MACAddress", MAC);
			s_settings.put("Network.InterfaceSelectMode", "wired");
			s_settings.put("Network.Wireless.ESSID", "");
		}
		if (s_http != null)
			return;
		s_http = UEServer.httpServer("CameraCgi", PORT);
		s_http.createContext("/", CameraCgi::handle);
		s_http.start();
	}

	private static void handle(HttpExchange ex)
	{
		try
		{
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			String expected = "Basic " + Base64.getEncoder().encodeToString(("admin:" + PASSWORD).getBytes(StandardCharsets.UTF_8));
			if (!expected.equals(auth))
			{
				UEServer.send(ex, 401, "Unauthorized");
				return;
			}
			String path = ex.getRequestURI().getPath();
			Map<String, String> query = query(ex.getRequestURI().getRawQuery());
			if (path.equals("/asp/config.cgi") && "list".equals(query.get("action")))
				UEServer.send(ex, 200, list());
			else if (path.equals("/date.cgi"))
				UEServer.send(ex, 200, new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
			else if (path.equals("/asp/test.cgi") && "ap_info".equals(query.get("action")))
				UEServer.send(ex, 200, apInfo());
			else if (path.equals("/cgi-bin/admin/config.cgi") && "update".equals(query.get("action")))
			{
				synchronized (s_settings)
				{
					for (Map.Entry<String, String> e : query.entrySet())
						if (e.getKey().contains("."))
							s_settings.put(e.getKey(), e.getValue());
				}
				UEServer.send(ex, 200, "OK");
			}
			else
				UEServer.send(ex, 404, "Not Found");
		}
		catch (Exception e)
		{
			UEServer.send(ex, 500, e.toString());
		}
	}

	private static String list()
	{
		StringBuilder sb = new StringBuilder();
		synchronized (s_settings)
		{
			for (Map.Entry<String, String> e : s_settings.entrySet())
				sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
		}
		return sb.toString();
	}

	private static String apInfo()
	{
		StringBuilder sb = new StringBuilder("AP list\n");
		for (String[] n : NETWORKS)
			sb.append("MAC:").append(n[1]).append("\nSSID:").append(n[0]).append("\nMode:Master\nChannel:6\nEncryption:")
				.append(n[2]).append("\nQuality:80\nWPAMethod:").append(n[3]).append("\nCipherMode:").append(n[4]).append('\n');
		return sb.toString();
	}

	private static Map<String, String> query(String raw) throws Exception
	{
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (raw == null)
			return m;
		for (String kv : raw.split("&"))
		{
			int i = kv.indexOf('=');
			if (i > 0)
				m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		return m;
	}
}
