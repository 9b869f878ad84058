/*
 * Activity that only runs the base onCreate and sets no content view.
 */
package net.jaldanix.IPSTools;

import android.app.Activity;
import android.os.Bundle;

public class Login_google extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
}
