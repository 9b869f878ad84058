// Stand-in for the UniTask native library (libUniTask's natives), as a Robolectric shadow.
// TASKSubmit/TASKSubmit1 send the message to the server at ip:port by HTTP POST and return the
// reply one char per byte, as the native did; a transport failure gives the server's error form.
package net.jaldanix.stubs;

import net.jaldanix.SDK.libUniTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

@Implements(libUniTask.class)
public class ShadowLibUniTask
{
	@Implementation
	protected static void __staticInitializer__()
	{
	}

	@Implementation
	protected void TASKCreate(boolean partialSSLAuth)
	{
	}

	@Implementation
	protected void TASKRelease()
	{
	}

	@Implementation
	protected String TASKEncodeMD5(String source)
	{
		return md5(source);
	}

	@Implementation
	protected String TASKSubmit(String ip, String msg, int port)
	{
		return post(ip, port, msg);
	}

	@Implementation
	protected String TASKSubmit1(String ip, String msg, int port)
	{
		return post(ip, port, msg);
	}

	public static String md5(String source)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** HTTP POST of msg to http://ip:port/; the reply bytes come back one char per byte. */
	public static String post(String ip, int port, String msg)
	{
		try
		{
			HttpURLConnection conn = (HttpURLConnection) new URL("http://" + ip + ":" + port + "/").openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(120000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			try (OutputStream out = conn.getOutputStream())
			{
				out.write(msg.getBytes(StandardCharsets.UTF_8));
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream())
			{
				if (in != null)
					in.transferTo(body);
			}
			return new String(body.toByteArray(), StandardCharsets.ISO_8859_1);
		}
		catch (Exception e)
		{
			return "<UniMSG msgtype=\"E\" msgno=\"10061\">" + e.getClass().getSimpleName() + "</UniMSG>";
		}
	}
}
