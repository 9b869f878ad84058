package net.jaldanix.WebServices;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Hermes DDS cloud web service. The transport is not implemented yet: webServiceRequest returns
 * "" and parseReturnJSON then reports E00001.
 */
public class WebServicesApi
{
	private static final String TAG = "WebServicesApi";
	private static final String ERROR_NO_REPLY = "E00001";

	private Context m_context;
	private String m_strMethod;

	public WebServicesApi(Context context, String methodName)
	{
		m_context = context;
		m_strMethod = methodName;
	}

	public String webServiceRequest(HashMap<String, String> props)
	{
		Log.w(TAG, m_strMethod + ": web service transport not available");
		return "";
	}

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
		if (result.getString("errorCode") == null)
		{
			result.putString("errorCode", ERROR_NO_REPLY);
		}
		return result;
	}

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
			b.putInt(key, ((Number) value).intValue());
		}
		else if (value instanceof Boolean)
		{
			b.putBoolean(key, (Boolean) value);
		}
		else if (value != JSONObject.NULL)
		{
			b.putString(key, value.toString());
		}
	}
}
