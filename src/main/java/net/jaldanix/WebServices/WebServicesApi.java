/*
 * Sends one form-encoded POST for each call to the action named at construction, then turns the
 * JSON answer into a Bundle. webServiceRequest builds the body from the stored account fields
 * merged with the caller's map, and returns the raw response text, or an empty string on any
 * failure. parseReturnJSON flattens that text so that every result carries an errorCode, which is
 * E00001 when the reply was empty, could not be parsed or had no errorCode.
 */
package net.jaldanix.WebServices;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import net.jaldanix.store.SharedPreferencesCredentialStore;

/**
 * Hermes DDS cloud web service: a form POST to <base URL>/<action> that answers JSON. The base URL
 * is the system property net.jaldanix.hermes.url. The account data of the credential store is sent
 * with every request; the caller's properties take precedence.
 */
public class WebServicesApi
{
	private static final String TAG = "WebServicesApi";
	/**
	 * Written into any parsed result that lacks a string errorCode.
	 */
	private static final String ERROR_NO_REPLY = "E00001";
	public static final String URL_PROPERTY = "net.jaldanix.hermes.url";
	/**
	 * Used when the system property is not set.
	 */
	public static final String DEFAULT_URL = "http://127.0.0.1:8090/hermes";

	private Context m_context;
	private String m_strMethod;

	public WebServicesApi(Context context, String methodName)
	{
		m_context = context;
		m_strMethod = methodName;
	}

	public String webServiceRequest(HashMap<String, String> props)
	{
		SharedPreferencesCredentialStore cs = SharedPreferencesCredentialStore
				.getInstance(PreferenceManager.getDefaultSharedPreferences(m_context));
		// The credential entries go in first so that putAll lets caller entries with the same key
		// replace them.
		HashMap<String, String> all = new HashMap<String, String>();
		all.put("account", cs.getAccount());
		all.put("password", cs.getMD5Password());
		all.put("devicename", cs.getDevice());
		all.put("deviceid", cs.getDeviceId());
		if (props != null)
		{
			all.putAll(props);
		}
		HttpURLConnection conn = null;
		try
		{
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> e : all.entrySet())
			{
				if (body.length() > 0)
				{
					body.append('&');
				}
				// A null value is sent as an empty value.
				String value = e.getValue() == null ? "" : e.getValue();
				// Keys and values are percent-encoded as UTF-8 with spaces as "+"; for example,
				// the value "a b&c" is sent as a+b%26c.
				body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
			URL url = new URL(System.getProperty(URL_PROPERTY, DEFAULT_URL) + "/" + m_strMethod);
			conn = (HttpURLConnection) url.openConnection();
			// A connect longer than 5 s, or a read that stalls longer than 15 s, throws, and the
			// catch then returns an empty string.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(body.toString().getBytes("UTF-8"));
			os.close();
			// Status codes of 400 and above read the error stream, so the body of an error reply
			// is still returned to the caller.
			InputStream is = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// getErrorStream can return null, which leaves the result empty.
			while (is != null && (n = is.read(buf)) > 0)
			{
				out.write(buf, 0, n);
			}
			Log.d(TAG, m_strMethod + " HTTP " + conn.getResponseCode());
			return out.toString("UTF-8");
		}
		catch (Exception e)
		{
			Log.e(TAG, m_strMethod + " error=" + e.getMessage());
			return "";
		}
		finally
		{
			// Disconnect runs after both success and failure.
			if (conn != null)
			{
				conn.disconnect();
			}
		}
	}

	/**
	 * Never returns null. A null, empty or unparsable reply gives a Bundle that holds only
	 * errorCode E00001, because a failed parse leaves the empty Bundle in place.
	 */
	public Bundle parseReturnJSON(String json)
	{
		Bundle result = new Bundle();
		try
		{
			if (json != null && !json.trim().equals(""))
			{
				result = toBundle(new JSONObject(json));
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "parseReturnJSON error=" + e.getMessage());
		}
		// An errorCode sent as a JSON number is stored by put as an int, so it also reads as null
		// here and is overwritten with E00001.
		if (result.getString("errorCode") == null)
		{
			result.putString("errorCode", ERROR_NO_REPLY);
		}
		return result;
	}

	/**
	 * Arrays are flattened into numbered keys plus a count. For example, {"items":["a","b"]}
	 * becomes items0="a", items1="b" and itemsCount=2, but an itemsCount key already in the object
	 * takes precedence. An array nested directly in an array is stored as its JSON text.
	 */
	private static Bundle toBundle(JSONObject obj) throws Exception
	{
		Bundle b = new Bundle();
		Iterator<String> keys = obj.keys();
		while (keys.hasNext())
		{
			String key = keys.next();
			Object value = obj.get(key);
			if (value instanceof JSONArray)
			{
				JSONArray arr = (JSONArray) value;
				for (int i = 0; i < arr.length(); i++)
				{
					put(b, key + i, arr.get(i));
				}
				if (!obj.has(key + "Count"))
				{
					b.putInt(key + "Count", arr.length());
				}
			}
			else
			{
				put(b, key, value);
			}
		}
		return b;
	}

	private static void put(Bundle b, String key, Object value) throws Exception
	{
		if (value instanceof JSONObject)
		{
			b.putBundle(key, toBundle((JSONObject) value));
		}
		else if (value instanceof Integer || value instanceof Long)
		{
			// Longs are narrowed to int, so values outside the int range lose their upper bits.
			b.putInt(key, ((Number) value).intValue());
		}
		else if (value instanceof Boolean)
		{
			b.putBoolean(key, (Boolean) value);
		}
		else if (value != JSONObject.NULL)
		{
			// JSON null is left out, so reading that key gives null as if it were absent. Doubles
			// end up here as text; for example, 1.5 is stored as "1.5".
			b.putString(key, value.toString());
		}
	}
}
