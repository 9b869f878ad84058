package net.jaldanix.WebServices;

import net.jaldanix.IPSTools.R;
import android.content.Context;

/**
 * Text for a web-service code. Each item of R.array.WebServicesError / WebServicesWarning /
 * WebServicesInfo reads "CODE|text"; the array is chosen by the code's first letter.
 */
public class ErrorMapping
{
	public static String getErrorCodeString(Context context, String errorCode)
	{
		if (errorCode == null || errorCode.equals(""))
		{
			return "";
		}
		int arrayId;
		switch (errorCode.charAt(0))
		{
			case 'E':
				arrayId = R.array.WebServicesError;
				break;
			case 'W':
				arrayId = R.array.WebServicesWarning;
				break;
			case 'I':
				arrayId = R.array.WebServicesInfo;
				break;
			default:
				return errorCode;
		}
		try
		{
			for (String item : context.getResources().getStringArray(arrayId))
			{
				int sep = item.indexOf('|');
				if (sep > 0 && item.substring(0, sep).equals(errorCode))
				{
					return item.substring(sep + 1);
				}
			}
		}
		catch (Exception e)
		{
		}
		return errorCode;
	}
}
