/*
 * Walks SettingsWizard and its add-camera and add-IO pages, SettingsTrigger and MenuList_advanced
 * against the servers that TestSupport.logIn starts. setUp also gives the Wi-Fi manager a scan
 * list built from CameraCgi.NETWORKS, so the camera's Wi-Fi page has networks to offer. Pages are
 * stepped with click, which idles the main looper after each press, and reached with shows. The
 * tests then check what was stored: DeviceJobs for added devices, CameraCgi.s_settings for camera
 * settings, and UEServer's Alarms section for triggers. laidOut lays the screen out so list rows
 * exist as child views for clickRow and the tick checks.
 */
package net.jaldanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import net.jaldanix.IPSTools.MenuList_advanced;
import net.jaldanix.IPSTools.R;
import net.jaldanix.IPSTools.SettingsDevices;
import net.jaldanix.IPSTools.SettingsHermesDDS;
import net.jaldanix.IPSTools.SettingsTrigger;
import net.jaldanix.IPSTools.SettingsWizard;
import net.jaldanix.IPSTools.SettingsWizardAddCamera;
import net.jaldanix.IPSTools.SettingsWizardAddIO;
import net.jaldanix.IPSTools.SettingsWizardHermesDDS;
import net.jaldanix.SDK.CameraDetailInfo;
import net.jaldanix.SDK.Common;
import net.jaldanix.stubs.CameraCgi;
import net.jaldanix.stubs.DeviceJobs;
import net.jaldanix.stubs.UEServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WizardTest
{
	/**
	 * The application context; setUp uses it to reach the Wi-Fi manager.
	 */
	private Context m_app;

	@Before
	public void setUp() throws Exception
	{
		TestSupport.logIn();
		m_app = RuntimeEnvironment.getApplication();
		List<ScanResult> scan = new ArrayList<ScanResult>();
		// Each NETWORKS entry gives SSID, BSSID and security kind; the BSSID is lower-cased, "WPA"
		// becomes a WPA2-PSK capabilities string, anything else becomes open ESS, and every result
		// gets level -60.
		for (String[] n : CameraCgi.NETWORKS)
		{
			ScanResult r = new ScanResult();
			r.SSID = n[0];
			r.BSSID = n[1].toLowerCase();
			r.capabilities = n[2].equals("WPA") ? "[WPA2-PSK-CCMP][ESS]" : "[ESS]";
			r.level = -60;
			scan.add(r);
		}
		shadowOf((WifiManager) m_app.getSystemService(Context.WIFI_SERVICE)).setScanResults(scan);
	}

	private static Intent page1(Class<?> c)
	{
		// Carries the same page extra "1" that SettingsWizard puts on the Intents it starts, as
		// setupWizardWalksItsPages checks.
		return new Intent(RuntimeEnvironment.getApplication(), c).putExtra("page", "1");
	}

	private static String s(int id)
	{
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static void click(Activity a, int id)
	{
		a.findViewById(id).performClick();
		// Idles, so work posted by the click runs before the caller's next check.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static boolean shows(Activity a, int id) throws InterruptedException
	{
		// Waits up to 20 seconds for the page text given by its string id.
		return TestSupport.waitFor(20000, () -> TestSupport.texts(a).contains(s(id)));
	}

	/** The texts shown once the screen is laid out again. */
	private static List<String> laidOut(Activity a)
	{
		View root = a.getWindow().getDecorView();
		// 1600 pixels tall, so more list rows get child views than a phone-sized screen would
		// hold.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 1600);
		return TestSupport.texts(a);
	}

	/** Clicks the list row at pos, laying the list out first. */
	private static void clickRow(Activity a, int listId, int pos)
	{
		AdapterView<?> list = (AdapterView<?>) a.findViewById(listId);
		laidOut(a);
		// getChildAt(pos) matches position pos only while the list's first visible row is row 0.
		list.performItemClick(list.getChildAt(pos), pos, pos);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static Element device(String ip, String port)
	{
		// Returns the first stored device with this IP and port, or null when none matches.
		for (Element d : DeviceJobs.all())
			if (DeviceJobs.own(d, "NetworkIP").equals(ip) && DeviceJobs.own(d, "NetworkPort").equals(port))
				return d;
		return null;
	}

	@Test
	public void setupWizardWalksItsPages()
	{
		ActivityController<SettingsWizard> c = Robolectric.buildActivity(SettingsWizard.class).setup();
		SettingsWizard a = c.get();
		assertTrue(TestSupport.texts(a).contains(s(R.string.lblWelcomeMessage)));
		// From the welcome page, Next starts SettingsWizardHermesDDS with the page extra.
		click(a, R.id.btn_Next);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SettingsWizardHermesDDS.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("page"));
		// Pausing and resuming stands for coming back from the started screen; the wizard then
		// moves on to its next step.
		c.pause().resume();
		click(a, R.id.btn_Next);
		assertEquals(SettingsWizardAddCamera.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		c.pause().resume();
		assertTrue(TestSupport.texts(a).contains(s(R.string.lblWelcomeMessage3)));
		// After Previous and then Other, the wizard has started no screen and still shows the
		// third welcome message.
		click(a, R.id.btn_Previous);
		click(a, R.id.btn_Other);
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(TestSupport.texts(a).contains(s(R.string.lblWelcomeMessage3)));
		click(a, R.id.btn_Next);
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(SettingsWizardAddIO.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("page"));
		c.pause().resume();
		// Back from the add-IO screen, the wizard shows its completion text, and Next finishes it.
		assertTrue(TestSupport.texts(a).contains(s(R.string.lblWizardComplete)));
		click(a, R.id.btn_Next);
		assertTrue(a.isFinishing());
	}

	/** Pages 1, 2 and the search: the list holds the UPnP camera only (the site's cameras are left out). */
	private SettingsWizardAddCamera searchCamera() throws Exception
	{
		SettingsWizardAddCamera a = Robolectric.buildActivity(SettingsWizardAddCamera.class, page1(SettingsWizardAddCamera.class)).setup().get();
		// The two Next presses reach the search page.
		click(a, R.id.btn_next);
		click(a, R.id.btn_next);
		assertTrue(shows(a, R.string.lbl_wad_camera3b));
		// Exactly one camera is offered.
		assertEquals(1, ((AdapterView<?>) a.findViewById(R.id.list_camrea)).getCount());
		clickRow(a, R.id.list_camrea, 0);
		// Choosing the row shows the camera's address with CameraCgi.PORT.
		assertTrue(TestSupport.texts(a).contains("127.0.0.1:" + CameraCgi.PORT));
		click(a, R.id.btn_next);
		return a;
	}

	@Test
	public void addCameraWired() throws Exception
	{
		SettingsWizardAddCamera a = searchCamera();
		// The network page names HomeNet.
		assertTrue(TestSupport.texts(a).contains("HomeNet"));
		// Other takes the wired path, so the camera's interface is set to wired and no Wi-Fi
		// settings are needed.
		click(a, R.id.btn_Other);
		assertTrue(shows(a, R.string.lbl_wad_camera8b));
		assertTrue(TestSupport.texts(a).contains(s(R.string.lbl_wad_camera8b1)));
		assertEquals("00112233CC03", DeviceJobs.own(device("127.0.0.1", "8080"), "MacAddress"));
		assertEquals("h264", CameraCgi.s_settings.get("Image.I0.Appearance1.Format"));
		assertEquals("wired", CameraCgi.s_settings.get("Network.InterfaceSelectMode"));
	}

	@Test
	public void addCameraOverWifi() throws Exception
	{
		SettingsWizardAddCamera a = searchCamera();
		// The first Wi-Fi row is the first NETWORKS entry, a WPA network.
		clickRow(a, R.id.list_wifi, 0);
		click(a, R.id.btn_next);
		// The password section must be shown before its field is filled in.
		assertEquals(View.VISIBLE, a.findViewById(R.id.wiz_s_camera6).getVisibility());
		((EditText) a.findViewById(R.id.txtWiFiPassword)).setText("secret");
		click(a, R.id.btn_next);
		// Waits up to 10 seconds for the camera to receive HomeNet; the WPA entry is written as
		// security mode AES.
		assertTrue(TestSupport.waitFor(10000, () -> "HomeNet".equals(CameraCgi.s_settings.get("Network.Wireless.ESSID"))));
		assertEquals("secret", CameraCgi.s_settings.get("Network.Wireless.W0.Key"));
		assertEquals("00:11:22:33:44:55", CameraCgi.s_settings.get("Network.Wireless.BSSID"));
		assertEquals("AES", CameraCgi.s_settings.get("Network.Wireless.W0.SecurityMode"));
		// The condition never holds, so this always waits the full 500 ms, letting the app's clock
		// move on before Next.
		TestSupport.waitFor(500, () -> false);
		click(a, R.id.btn_next);
		assertTrue(shows(a, R.string.lbl_wad_camera8b));
		assertTrue(TestSupport.texts(a).contains(s(R.string.lbl_wad_camera8b2)));
		assertEquals("00112233CC03", DeviceJobs.own(device("127.0.0.1", "8080"), "MacAddress"));
	}

	@Test
	public void addCameraOverWifiCancelledWhileTheCameraIsSought() throws Exception
	{
		SettingsWizardAddCamera a = searchCamera();
		clickRow(a, R.id.list_wifi, 0);
		click(a, R.id.btn_next);
		((EditText) a.findViewById(R.id.txtWiFiPassword)).setText("secret");
		click(a, R.id.btn_next);
		assertTrue(TestSupport.waitFor(10000, () -> "HomeNet".equals(CameraCgi.s_settings.get("Network.Wireless.ESSID"))));
		TestSupport.waitFor(500, () -> false);
		click(a, R.id.btn_next);
		// Cancels the dialog shown while the camera is being sought.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		// Nothing may be stored for the camera within 5 seconds, and the cancelled page is shown.
		assertFalse(TestSupport.waitFor(5000, () -> device("127.0.0.1", "8080") != null));
		assertTrue(TestSupport.texts(a).contains(s(R.string.lbl_wad_camera8c)));
	}

	@Test
	public void addCameraEndsOnTheFailurePageWhenTheCameraCannotJoinTheNetwork() throws Exception
	{
		SettingsWizardAddCamera a = searchCamera();
		clickRow(a, R.id.list_wifi, 0);
		click(a, R.id.btn_next);
		((EditText) a.findViewById(R.id.txtWiFiPassword)).setText("secret");
		// Renames the first network so the camera cannot join HomeNet; finally restores it because
		// NETWORKS is static and other tests read it.
		CameraCgi.NETWORKS[0][0] = "OutOfRange";
		try
		{
			click(a, R.id.btn_next);
			assertTrue(shows(a, R.string.lbl_wad_camera8e));
		}
		finally
		{
			CameraCgi.NETWORKS[0][0] = "HomeNet";
		}
		click(a, R.id.btn_next);
		// From the failure page, Next finishes the screen, and no device has been stored.
		assertTrue(a.isFinishing());
		assertNull(device("127.0.0.1", "8080"));
	}

	@Test
	public void addCameraWithoutCameraOrRoom() throws Exception
	{
		// Removes every UPNP line from the first Network of Devices, so the search finds no
		// camera.
		Element network = UEServer.children(UEServer.section("Devices"), "Network").get(0);
		for (Element line : UEServer.children(network, "Line"))
			if (DeviceJobs.own(line, "Search").equals("UPNP"))
				network.removeChild(line);
		SettingsWizardAddCamera a = Robolectric.buildActivity(SettingsWizardAddCamera.class, page1(SettingsWizardAddCamera.class)).setup().get();
		click(a, R.id.btn_next);
		click(a, R.id.btn_next);
		assertTrue(shows(a, R.string.lbl_wad_camera3c));
		// With no camera found, Next stays disabled.
		assertFalse(a.findViewById(R.id.btn_next).isEnabled());

		// With MaxVideo set to 3, the screen, opened here without the page extra, shows the
		// no-more-camera message, and its OK button finishes it.
		UEServer.set(UEServer.section("Devices"), "MaxVideo", "3");
		Common.m_pSDK.m_nDeviceSupport = 0;
		SettingsWizardAddCamera b = Robolectric.buildActivity(SettingsWizardAddCamera.class).setup().get();
		assertTrue(TestSupport.waitFor(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
			&& s(R.string.lblNoMoreCamera).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(b.isFinishing());
	}

	@Test
	public void addCameraKeepsTheTickOfARowScrolledBack() throws Exception
	{
		Element network = UEServer.children(UEServer.section("Devices"), "Network").get(0);
		for (Element line : UEServer.children(network, "Line"))
			if (DeviceJobs.own(line, "Search").equals("UPNP"))
				for (int i = 50; i < 90; i++)
				{
					Element more = (Element) line.cloneNode(true);
					UEServer.set(more, "IP", "127.0.0." + i);
					network.appendChild(more);
				}
		SettingsWizardAddCamera a = Robolectric.buildActivity(SettingsWizardAddCamera.class, page1(SettingsWizardAddCamera.class)).setup().get();
		click(a, R.id.btn_next);
		click(a, R.id.btn_next);
		assertTrue(shows(a, R.string.lbl_wad_camera3b));
		ListView list = (ListView) a.findViewById(R.id.list_camrea);
		clickRow(a, R.id.list_camrea, 0);
		// Scrolling to the last row moves the first visible row past 0, so row 0's view has left
		// the screen.
		list.setSelection(list.getCount() - 1);
		laidOut(a);
		assertTrue(list.getFirstVisiblePosition() > 0);
		list.setSelection(0);
		laidOut(a);
		// Back at the top, row 0 must still show the tick set before scrolling.
		assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.chk_addCamera)).isChecked());
	}

	@Test
	public void addIOBoxFoundOverUdp() throws Exception
	{
		ActivityController<SettingsWizardAddIO> c = Robolectric.buildActivity(SettingsWizardAddIO.class, page1(SettingsWizardAddIO.class)).setup();
		SettingsWizardAddIO a = c.get();
		// Two Next presses start the search, which must find the box UBox2-0-2.
		click(a, R.id.btn_next);
		click(a, R.id.btn_next);
		assertTrue(shows(a, R.string.lbl_wad_io3b));
		assertTrue(TestSupport.texts(a).contains("UBox2-0-2"));
		clickRow(a, R.id.list_device, 0);
		click(a, R.id.btn_next);
		assertTrue(shows(a, R.string.lbl_wad_io7b));
		// The activity is destroyed first, so the checks read only what was already stored.
		c.pause().stop().destroy();
		Element box = device("127.0.0.2", "103");
		assertEquals("UBox2-0-2", DeviceJobs.own(box, "DeviceName"));
		assertEquals("601", DeviceJobs.own(box, "DeviceKey"));
		Common.m_pSDK.LoadDeviceList();
		boolean listed = false;
		for (CameraDetailInfo d : Common.m_pSDK.m_IO_DeviceList)
			listed |= d.NetworkIP.equals("127.0.0.2");
		assertTrue(listed);
	}

	@Test
	public void addIOSearchAgainForgetsTheEarlierChoice() throws Exception
	{
		SettingsWizardAddIO a = Robolectric.buildActivity(SettingsWizardAddIO.class, page1(SettingsWizardAddIO.class)).setup().get();
		click(a, R.id.btn_next);
		click(a, R.id.btn_next);
		assertTrue(shows(a, R.string.lbl_wad_io3b));
		clickRow(a, R.id.list_device, 0);
		// Previous and then Next run the search again; the row found again must be unticked.
		click(a, R.id.btn_Previous);
		click(a, R.id.btn_next);
		assertTrue(shows(a, R.string.lbl_wad_io3b));
		// Lays out the screen first, so the list's child views exist for the tick check.
		assertTrue(laidOut(a).contains("UBox2-0-2"));
		ListView list = (ListView) a.findViewById(R.id.list_device);
		assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.chk_selected)).isChecked());
	}

	private static SettingsTrigger openTrigger() throws Exception
	{
		SettingsTrigger a = Robolectric.buildActivity(SettingsTrigger.class).setup().get();
		// Waits until the SDK has a DI or video list, or the screen shows its message; then waits
		// another 500 ms.
		assertTrue(TestSupport.waitFor(10000, () -> !Common.m_pSDK.getDIList().isEmpty() || !Common.m_pSDK.getVideoList().isEmpty()
			|| a.findViewById(R.id.txt_message).getVisibility() == View.VISIBLE));
		TestSupport.waitFor(500, () -> false);
		return a;
	}

	@Test
	public void triggerAddedAndDeleted() throws Exception
	{
		SettingsTrigger a = openTrigger();
		// The stored trigger with the Door sensor must be listed.
		assertTrue(TestSupport.texts(a).contains(s(R.string.lblTriggerDevice) + " Door sensor"));
		click(a, R.id.btnAddTrigger);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) d.findViewById(R.id.spn_Trigger_event)).setSelection(0);
		((Spinner) d.findViewById(R.id.spn_Target_action)).setSelection(0);
		((Spinner) d.findViewById(R.id.spn_Target_device)).setSelection(1);
		((Spinner) d.findViewById(R.id.spn_Switch_status)).setSelection(1);
		((Spinner) d.findViewById(R.id.spn_Delay_Time)).setSelection(10);
		// The selections are event 0, action 0, target device 1, switch status 1 and delay index
		// 10; the row then shows Light, turn OFF and delay 10.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(TestSupport.waitFor(10000, () -> laidOut(a).contains(s(R.string.lblTargetDevice) + " Light")));
		List<String> t = laidOut(a);
		assertTrue(t.contains(s(R.string.lblTurnSwitch) + " " + s(R.string.lblturnOFF)));
		assertTrue(t.contains(s(R.string.lblDelayTime) + " 10"));
		// The new trigger makes three stored AlarmConfig entries.
		assertEquals(3, UEServer.children(UEServer.section("Alarms"), "AlarmConfig").size());

		// Child 2 is the row of the new trigger.
		View row = ((AdapterView<?>) a.findViewById(R.id.list_trigger)).getChildAt(2);
		row.findViewById(R.id.btnDelete).performClick();
		assertTrue(TestSupport.waitFor(5000, () -> s(R.string.lblDeleteAlarmConfirm).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(TestSupport.waitFor(10000, () -> !laidOut(a).contains(s(R.string.lblTargetDevice) + " Light")));
		// After the confirmed delete, two AlarmConfig entries remain.
		assertEquals(2, UEServer.children(UEServer.section("Alarms"), "AlarmConfig").size());
	}

	@Test
	public void triggerListKeepsEachTriggersActionDescription() throws Exception
	{
		openTrigger();
		assertTrue(TestSupport.waitFor(10000, () -> Common.m_pSDK.m_AlarmList.size() == 2));
		// Each alarm must keep its own ActionDesc, in stored order.
		assertEquals("AA101", Common.m_pSDK.m_AlarmList.get(0).ActionDesc);
		assertEquals("AA106", Common.m_pSDK.m_AlarmList.get(1).ActionDesc);
	}

	@Test
	public void triggerNeedsTriggerAndTargetDevices() throws Exception
	{
		// Removes every alarm, every device with ServiceID V, and every IO with DeviceKey 203; the
		// screen then shows its message and refuses a new trigger for lack of a target.
		Element alarms = UEServer.section("Alarms");
		for (Element al : UEServer.children(alarms, "AlarmConfig"))
			alarms.removeChild(al);
		for (Element d : DeviceJobs.all())
		{
			if (DeviceJobs.own(d, "ServiceID").equals("V"))
				d.getParentNode().removeChild(d);
			for (Element io : UEServer.children(d, "IO"))
				if (DeviceJobs.own(io, "DeviceKey").equals("203"))
					d.removeChild(io);
		}
		SettingsTrigger a = openTrigger();
		assertEquals(View.VISIBLE, a.findViewById(R.id.txt_message).getVisibility());
		click(a, R.id.btnAddTrigger);
		assertEquals(s(R.string.lblNoTargetDevice), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// With every device gone, and the SDK's alarm list also cleared, a new trigger is refused
		// for lack of a trigger device.
		for (Element d : DeviceJobs.all())
			d.getParentNode().removeChild(d);
		Common.m_pSDK.m_AlarmList.clear();
		SettingsTrigger b = openTrigger();
		click(b, R.id.btnAddTrigger);
		assertEquals(s(R.string.lblNoTriggerDevice), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void triggerWithOnlyCamerasAsTargetsRecords() throws Exception
	{
		// Only the IO entries with DeviceKey 203 are removed, so the cameras remain as targets.
		for (Element d : DeviceJobs.all())
			for (Element io : UEServer.children(d, "IO"))
				if (DeviceJobs.own(io, "DeviceKey").equals("203"))
					d.removeChild(io);
		SettingsTrigger a = openTrigger();
		click(a, R.id.btnAddTrigger);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// With the dialog's default choices the trigger is stored third, with ActionType V.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(TestSupport.waitFor(10000, () -> ((AdapterView<?>) a.findViewById(R.id.list_trigger)).getCount() == 3));
		assertEquals("V", UEServer.text(UEServer.children(UEServer.section("Alarms"), "AlarmConfig").get(2), "ActionType"));
	}

	@Test
	public void advancedMenuOpensCameraAndHermesSettings()
	{
		MenuList_advanced a = Robolectric.buildActivity(MenuList_advanced.class).setup().get();
		List<String> t = TestSupport.texts(a);
		assertTrue(t.contains(s(R.string.menu_Device)));
		assertTrue(t.contains(s(R.string.menu_HermesDDS_old)));
		// Grid positions 0 and 1 open SettingsDevices and SettingsHermesDDS.
		clickRow(a, R.id.gridView1, 0);
		assertEquals(SettingsDevices.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		clickRow(a, R.id.gridView1, 1);
		assertEquals(SettingsHermesDDS.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
