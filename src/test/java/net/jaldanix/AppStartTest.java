/*
 * Checks that launching MainActivity under Robolectric brings the app up on its login screen. The
 * test confirms that the application is an SDKInterface and that the SDK object in Common exists
 * and reports itself initialized. It then checks that the auto-discovery layout, the refresh
 * button, the user and password field and the OK button are all visible.
 */
package net.jaldanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import net.jaldanix.IPSTools.MainActivity;
import net.jaldanix.IPSTools.R;
import net.jaldanix.SDK.Common;
import net.jaldanix.SDK.SDKInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest
{
	@Before
	public void setUp() throws Exception
	{
		// Runs the shared TestSupport setup before each test.
		TestSupport.setUp();
	}

	@Test
	public void appStartsOnTheLoginScreen() throws Exception
	{
		assertTrue(RuntimeEnvironment.getApplication() instanceof SDKInterface);
		// setup() drives create, start and resume, so the SDK checks below run after the
		// activity's startup.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNotNull(Common.m_pSDK);
		assertTrue(SDKInterface.isInit);
		assertEquals(View.VISIBLE, main.findViewById(R.id.layoutByAutoDiscovery).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.butRefresh).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.txtUserPwd).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.butOK).getVisibility());
	}
}
