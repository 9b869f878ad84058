package net.jaldanix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.jaldanix.SDK.Common;
import net.jaldanix.SDK.SDKInterface;
import net.jaldanix.stubs.AthenaServer;
import net.jaldanix.stubs.CameraCgi;
import net.jaldanix.stubs.HermesWebService;
import net.jaldanix.stubs.UBox2Box;
import net.jaldanix.stubs.UEServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/** What the host does for every test: the servers, the device's Wi-Fi on 127.0.0.1, a fresh SDK. */
public class TestSupport
{
	public static void setUp() throws Exception
	{
		UEServer.start();
		CameraCgi.start();
		UBox2Box.start();
		System.setProperty("net.jaldanix.ubox2.address", "127.0.0.1");
		HermesWebService.start();
		AthenaServer.start();
		Common.m_pSDK = null;
		SDKInterface.isInit = false;
		connectWifi(RuntimeEnvironment.getApplication());
	}

	/** setUp, then the app's own SDK logs in to the UE stand-in as admin, as MainActivity does. */
	public static void logIn() throws Exception
	{
		setUp();
		Common.m_pSDK = (SDKInterface) RuntimeEnvironment.getApplication();
		Common.m_pSDK.InitSDK();
		if (Common.m_pSDK.LoginViaIP("127.0.0.1", 8000, "admin", "admin") != 0)
			throw new AssertionError("admin login failed");
	}

	public static void connectWifi(Context ctx) throws Exception
	{
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
			ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(ni);
		WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(wm).setConnectionInfo(info);
	}

	/**
	 * Idles the main looper until cond holds or the time runs out; true when it holds. Robolectric's
	 * clock (which this app's code reads) is moved on with the real time that passes.
	 */
	public static boolean waitFor(long millis, java.util.function.BooleanSupplier cond) throws InterruptedException
	{
		for (long waited = 0; waited < millis; waited += 50)
		{
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			if (cond.getAsBoolean())
				return true;
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return cond.getAsBoolean();
	}

	/** The texts of the shown TextViews (buttons and edit fields too) under v. */
	public static List<String> texts(View v)
	{
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out)
	{
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	public static List<String> texts(Activity a)
	{
		return texts(a.getWindow().getDecorView());
	}
}
