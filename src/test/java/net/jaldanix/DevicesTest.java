/*
 * Exercises the device settings screens end to end under Robolectric against UEServer and
 * DeviceJobs: listing cameras, editing and deleting one, searching for new cameras and adding one
 * by hand. Each test logs in through TestSupport, opens a screen and clicks through its dialogs.
 * It then checks both the views and the device records the server holds. The screens answer from
 * background work, so most steps poll with TestSupport.waitFor instead of asserting at once.
 * Helpers turn list rows into "name|ip" strings, find a row by name, and press the latest
 * AlertDialog's positive button.
 */
package net.jaldanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import net.jaldanix.IPSTools.AddDevice;
import net.jaldanix.IPSTools.CameraListActivity;
import net.jaldanix.IPSTools.R;
import net.jaldanix.IPSTools.SettingsDevices;
import net.jaldanix.SDK.Common;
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
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class DevicesTest
{
	/**
	 * Controller and activity of the settings list opened by open(); the row helpers read from
	 * m_screen.
	 */
	private ActivityController<SettingsDevices> m_controller;
	private SettingsDevices m_screen;

	@Before
	public void setUp() throws Exception
	{
		TestSupport.logIn();
		// Reset to 0 before each test; searchRefusesBeyondMaxVideoAndReportsNothingTicked sets 8
		// itself.
		Common.m_pSDK.m_nDeviceSupport = 0;
	}

	private void open() throws Exception
	{
		m_controller = Robolectric.buildActivity(SettingsDevices.class).setup();
		m_screen = m_controller.get();
		// The list counts as loaded once at least one row exists and list_device is no longer
		// shown, within the 8000 waitFor limit.
		assertTrue(TestSupport.waitFor(8000, () -> rows().size() > 0 && !m_screen.findViewById(R.id.list_device).isShown()));
	}

	private LinearLayout layout()
	{
		return (LinearLayout) m_screen.findViewById(R.id.layout_test);
	}

	/** Each row as "name|ip". */
	private List<String> rows()
	{
		// Reads the children of layout_test in order, so empty slots come out as "|".
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < layout().getChildCount(); i++)
		{
			View row = layout().getChildAt(i);
			out.add(((TextView) row.findViewById(R.id.camera_name)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.camera_ip)).getText());
		}
		return out;
	}

	private View row(String name)
	{
		// Matches by prefix, so "Parking" also finds a row whose name carries the recording
		// suffix; returns the first match, or null.
		for (int i = 0; i < layout().getChildCount(); i++)
			if (((TextView) layout().getChildAt(i).findViewById(R.id.camera_name)).getText().toString().startsWith(name))
				return layout().getChildAt(i);
		return null;
	}

	/** Waits for the latest dialog to show the string msg. */
	private boolean dialogShows(Activity a, int msg) throws Exception
	{
		String want = a.getString(msg);
		return TestSupport.waitFor(8000, () ->
		{
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// Only a dialog still showing counts, so a dismissed dialog with the same text does
			// not end the wait.
			return d != null && d.isShowing() && want.equals(String.valueOf(shadowOf(d).getMessage()));
		});
	}

	private void ok() throws Exception
	{
		// Presses the latest dialog's positive button, then waits 100 on a condition that never
		// holds, which only lets the UI and background work run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(100, () -> false);
	}

	private static int served(String job)
	{
		synchronized (UEServer.class)
		{
			// Counts the logged requests whose text contains job anywhere.
			return (int) UEServer.s_requests.stream().filter(r -> r.contains(job)).count();
		}
	}

	/** Once the next request for job is served, keeps the UE stand-in busy until release (5 s at most). */
	private static void holdServerAfterNext(String job, CountDownLatch release, AtomicBoolean timedOut)
	{
		// The count is taken before the thread starts, so only a request served after this call
		// starts the hold.
		int before = served(job);
		new Thread(() ->
		{
			try
			{
				while (true)
				{
					// The await runs inside the UEServer.class lock, so that monitor stays held
					// until release is counted down or 5 seconds pass.
					synchronized (UEServer.class)
					{
						if (served(job) > before)
						{
							// timedOut becomes true only when release was not counted down within
							// 5 seconds.
							timedOut.set(!release.await(5, TimeUnit.SECONDS));
							return;
						}
					}
					// Polls every millisecond, with the lock released between checks.
					Thread.sleep(1);
				}
			}
			catch (InterruptedException e)
			{
			}
		}).start();
	}

	/**
	 * Spinner entries as strings, in adapter order.
	 */
	private static List<String> items(Spinner s)
	{
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < s.getAdapter().getCount(); i++)
			out.add(s.getAdapter().getItem(i).toString());
		return out;
	}

	/**
	 * The first DeviceJobs record whose own DeviceName equals name, or null.
	 */
	private static Element device(String name)
	{
		for (Element d : DeviceJobs.all())
			if (DeviceJobs.own(d, "DeviceName").equals(name))
				return d;
		return null;
	}

	@Test
	public void listsCamerasSlotsAndBoxes() throws Exception
	{
		open();
		// A recording camera shows this suffix after one space.
		String rec = " " + m_screen.getString(R.string.lblRecoding);
		// Three cameras, five empty slots, then the UBox2 entry, in that order.
		assertEquals(Arrays.asList("Front Door" + rec + "|127.0.0.11", "Parking|127.0.0.12", "Lobby PTZ" + rec + "|127.0.0.13",
			"|", "|", "|", "|", "|", "UBox2-0-1|127.0.0.1"), rows());
		// The box row has no modify button, while a camera row has one.
		assertEquals(View.GONE, row("UBox2").findViewById(R.id.btnModify).getVisibility());
		assertEquals(View.VISIBLE, row("Parking").findViewById(R.id.btnModify).getVisibility());
	}

	private View dialogView()
	{
		// The custom view of the latest AlertDialog, where the edit form's fields are.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
	}

	@Test
	public void modifyRenamesCameraWithItsOwnCodecs() throws Exception
	{
		open();
		row("Parking").findViewById(R.id.btnModify).performClick();
		// The edit dialog is given 300 to appear.
		TestSupport.waitFor(300, () -> false);
		View v = dialogView();
		Spinner codec = (Spinner) v.findViewById(R.id.record_v_type);
		Spinner size = (Spinner) v.findViewById(R.id.record_v_resolution);
		// The codec and record-size spinners list only what this camera offers.
		assertEquals(Arrays.asList("H264"), items(codec));
		assertEquals(Arrays.asList("640x480", "320x240"), items(size));
		// The mobile and display stream spinners open on the camera's current sizes.
		assertEquals("320x240", ((Spinner) v.findViewById(R.id.v_mobile_resolution)).getSelectedItem());
		assertEquals("640x480", ((Spinner) v.findViewById(R.id.v_resolution)).getSelectedItem());
		((EditText) v.findViewById(R.id.txt_cameraName)).setText("Gate");
		((Spinner) v.findViewById(R.id.v_resolution)).setSelection(1);
		// The server is held busy once the reload has begun; the result shows all the same.
		CountDownLatch release = new CountDownLatch(1);
		AtomicBoolean timedOut = new AtomicBoolean();
		// The server is held after the next LoadDeviceDetail, so the success dialog has to appear
		// while that reload is still blocked.
		holdServerAfterNext("LoadDeviceDetail", release, timedOut);
		ok();
		assertTrue(dialogShows(m_screen, R.string.lblUpdateSuccess));
		// timedOut stays false while the hold is still waiting, so this also shows the hold had
		// not expired before the dialog.
		assertFalse(timedOut.get());
		release.countDown();
		// After release the reload finishes and the list shows the new name.
		assertTrue(TestSupport.waitFor(5000, () -> rows().contains("Gate|127.0.0.12")));
		// The record with DeviceDetailOID 13 is the Parking camera, now renamed.
		assertEquals("Gate", DeviceJobs.own(DeviceJobs.find("DeviceDetailOID", "13"), "DeviceName"));

		// The changed display stream shows again on reopening.
		ok();
		// Closes the success dialog first, then reopens the edit form for the renamed camera.
		row("Gate").findViewById(R.id.btnModify).performClick();
		TestSupport.waitFor(300, () -> false);
		// Selection 1 of v_resolution was "320x240", and it comes back on reopening.
		assertEquals("320x240", ((Spinner) dialogView().findViewById(R.id.v_resolution)).getSelectedItem());
	}

	@Test
	public void modifyKeepsTheStreamsACameraLacks() throws Exception
	{
		// A stream description holding only the R- fields, with no D- or L- fields.
		String rOnly = "<UniMSG><R-VEncodeType>H264</R-VEncodeType><R-VideoSize>640x480</R-VideoSize>";
		UEServer.set(DeviceJobs.find("DeviceDetailOID", "13"), "StreamXML", rOnly + "</UniMSG>");
		open();
		row("Parking").findViewById(R.id.btnModify).performClick();
		TestSupport.waitFor(300, () -> false);
		// With only R- fields stored, the v_resolution spinner is hidden.
		assertEquals(View.GONE, dialogView().findViewById(R.id.v_resolution).getVisibility());
		ok();
		assertTrue(dialogShows(m_screen, R.string.lblUpdateSuccess));
		// Saving keeps the R- fields as they were and appends empty D- and L- fields after them.
		assertEquals(rOnly + "<D-VEncodeType></D-VEncodeType><D-VideoSize></D-VideoSize><L-VEncodeType></L-VEncodeType>"
			+ "<L-VideoSize></L-VideoSize></UniMSG>", DeviceJobs.own(DeviceJobs.find("DeviceDetailOID", "13"), "StreamXML"));
	}

	@Test
	public void modifyRefusesBlankSpecialAndTakenNames() throws Exception
	{
		open();
		row("Parking").findViewById(R.id.btnModify).performClick();
		TestSupport.waitFor(300, () -> false);
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		EditText name = (EditText) dialogView().findViewById(R.id.txt_cameraName);
		// Paired by index: a blank name, a name with '/', and an existing name in different case,
		// each with its expected message.
		String[] names = { "", "Gate/1", "front door" };
		int[] msgs = { R.string.lblUserIsBlank, R.string.lblContainSpecialCharacter, R.string.lblDeviceNameExist };
		for (int i = 0; i < names.length; i++)
		{
			name.setText(names[i]);
			edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The name is the assertion message, so a failure tells which case broke.
			assertTrue(names[i], dialogShows(m_screen, msgs[i]));
		}
		// After every refusal the edit dialog stays open and the stored name is unchanged.
		assertTrue(edit.isShowing());
		assertEquals("Parking", DeviceJobs.own(DeviceJobs.find("DeviceDetailOID", "13"), "DeviceName"));
	}

	@Test
	public void deleteRemovesCameraAfterItsTriggersAndBox() throws Exception
	{
		open();
		row("Lobby PTZ").findViewById(R.id.btnDelete).performClick();
		// Confirms the delete.
		ok();
		assertTrue(dialogShows(m_screen, R.string.lblDeleteCameraSuccess));
		assertTrue(TestSupport.waitFor(5000, () -> row("Lobby PTZ") == null && row("UBox2") != null));
		String log = String.join("\n", UEServer.s_requests);
		// The alarm config delete is sent before the device delete.
		assertTrue(log.indexOf("DeleteAlarmConfig") < log.indexOf("DeleteDevice"));
		// One AlarmConfig is left after the camera's delete.
		assertEquals(1, UEServer.children(UEServer.section("Alarms"), "AlarmConfig").size());

		row("UBox2").findViewById(R.id.btnDelete).performClick();
		ok();
		assertTrue(dialogShows(m_screen, R.string.lblDeleteCameraSuccess));
		assertTrue(TestSupport.waitFor(5000, () -> row("UBox2") == null));
		// Two device records remain after both deletes.
		assertEquals(2, DeviceJobs.all().size());
		// Deleting the box removes the last AlarmConfig.
		assertEquals(0, UEServer.children(UEServer.section("Alarms"), "AlarmConfig").size());
	}

	private CameraListActivity search(int cameras) throws Exception
	{
		// The extra carries the number of cameras passed to the search screen.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraListActivity.class).putExtra("VedioNumber", cameras);
		CameraListActivity list = Robolectric.buildActivity(CameraListActivity.class, intent).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.list_camrea);
		// Ready when three rows are drawn and the first dialog ever shown is no longer showing.
		assertTrue(TestSupport.waitFor(8000, () -> lv.getChildCount() == 3 && !ShadowAlertDialog.getShownDialogs().get(0).isShowing()));
		return list;
	}

	private static String found(ListView lv, int i)
	{
		View row = lv.getChildAt(i);
		return ((TextView) row.findViewById(R.id.camera_name)).getText() + "|" + ((TextView) row.findViewById(R.id.camera_ip)).getText();
	}

	@Test
	public void searchListsNewCamerasAndAddsTheTickedOne() throws Exception
	{
		open();
		m_screen.findViewById(R.id.butSearch).performClick();
		Intent started = shadowOf(m_screen).getNextStartedActivity();
		// The search is started with the count of the three configured cameras.
		assertEquals(3, started.getIntExtra("VedioNumber", -1));
		CameraListActivity list = Robolectric.buildActivity(CameraListActivity.class, started).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.list_camrea);
		assertTrue(TestSupport.waitFor(8000, () -> lv.getChildCount() == 3));
		// Each found camera shows its name and its ip:port.
		assertEquals(Arrays.asList("IPC-100-1|127.0.0.1:554", "CAM-HD-WEP-04-1|127.0.0.1:80", "IPC-200-1|127.0.0.1:8080"),
			Arrays.asList(found(lv, 0), found(lv, 1), found(lv, 2)));

		// Ticking a row opens a dialog asking for the camera's name.
		lv.getChildAt(0).findViewById(R.id.chk_addCamera).performClick();
		TestSupport.waitFor(200, () -> false);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		EditText name = (EditText) shadowOf(ask).getView().findViewById(R.id.edit_cameraid);
		// A blank name is refused first, and the same ask dialog is used for the second try.
		name.setText("");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(dialogShows(list, R.string.lblUserIsBlank));
		name.setText("Hall");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// btn_OK adds the ticked camera.
		list.findViewById(R.id.btn_OK).performClick();
		assertTrue(dialogShows(list, R.string.lblAddCameraSuccess));
		ok();
		assertTrue(list.isFinishing());
		// The new camera's stored record has DeviceKey "258", as in the manual RTSP add below.
		assertEquals("258", DeviceJobs.own(device("Hall"), "DeviceKey"));

		// Pausing and resuming the settings screen brings the new camera into its list.
		m_controller.pause().resume();
		assertTrue(TestSupport.waitFor(8000, () -> rows().contains("Hall|127.0.0.1")));
	}

	@Test
	public void searchRefusesBeyondMaxVideoAndReportsNothingTicked() throws Exception
	{
		// With support set to 8 and 8 cameras passed in, no further camera can be ticked.
		Common.m_pSDK.m_nDeviceSupport = 8;
		CameraListActivity list = search(8);
		ListView lv = (ListView) list.findViewById(R.id.list_camrea);
		lv.getChildAt(1).findViewById(R.id.chk_addCamera).performClick();
		assertTrue(dialogShows(list, R.string.lblNoMoreCamera));
		// The refused tick is undone.
		assertFalse(((CheckBox) lv.getChildAt(1).findViewById(R.id.chk_addCamera)).isChecked());
		ok();
		list.findViewById(R.id.btn_OK).performClick();
		// With nothing ticked, OK reports that no camera was added.
		assertTrue(dialogShows(list, R.string.lblAddCameraNone));
	}

	@Test
	public void searchListShowsALaterRowFirstOnAShortScreen() throws Exception
	{
		ActivityController<CameraListActivity> c = Robolectric.buildActivity(CameraListActivity.class).create();
		ListView lv = (ListView) c.get().findViewById(R.id.list_camrea);
		// The list is shrunk to one pixel high between create and start, so only one row fits.
		lv.getLayoutParams().height = 1;
		c.start().postCreate(null).resume().visible();
		assertTrue(TestSupport.waitFor(8000, () -> lv.getCount() == 3 && !ShadowAlertDialog.getShownDialogs().get(0).isShowing()));
		lv.setSelection(2);
		TestSupport.waitFor(100, () -> false);
		// After selecting the third row, it is the first visible child.
		assertEquals("IPC-200-1|127.0.0.1:8080", found(lv, 0));
	}

	private AddDevice addDevice() throws Exception
	{
		open();
		m_screen.findViewById(R.id.btnAddDevice).performClick();
		// Builds AddDevice from the intent the settings screen started.
		AddDevice add = Robolectric.buildActivity(AddDevice.class, shadowOf(m_screen).getNextStartedActivity()).setup().get();
		TestSupport.waitFor(300, () -> false);
		return add;
	}

	/** Types into the field as a user does: it takes the focus first (Robolectric's activity keeps it apart). */
	private static void type(Activity a, int id, String text)
	{
		EditText field = (EditText) a.findViewById(id);
		field.requestFocus();
		shadowOf(a).setCurrentFocus(field);
		field.setText(text);
	}

	@Test
	public void addDeviceAddsAnRtspCamera() throws Exception
	{
		AddDevice add = addDevice();
		// Default brand and model, with port 8201 typed.
		type(add, R.id.txt_IP, "127.0.0.1");
		type(add, R.id.txt_Port, "8201");
		type(add, R.id.txt_DeviceName, "Garage");
		add.findViewById(R.id.btn_OK).performClick();
		assertTrue(dialogShows(add, R.string.lblAddCameraSuccess));
		Element cam = device("Garage");
		assertEquals("258", DeviceJobs.own(cam, "DeviceKey"));
		// The stored StreamXML holds stream port 554, not the port that was typed.
		assertTrue(DeviceJobs.own(cam, "StreamXML").contains("<StreamPort>554</StreamPort>"));
		ok();
		assertTrue(add.isFinishing());
	}

	@Test
	public void addDeviceGetsTheMacOfACamHd() throws Exception
	{
		AddDevice add = addDevice();
		((Spinner) add.findViewById(R.id.spn_brand)).setSelection(1);
		// Each spinner change is given time to update the form before the next step.
		TestSupport.waitFor(300, () -> false);
		((Spinner) add.findViewById(R.id.spn_device)).setSelection(1);
		TestSupport.waitFor(300, () -> false);
		type(add, R.id.txt_IP, "127.0.0.1");
		type(add, R.id.txt_DeviceName, "Porch");
		add.findViewById(R.id.btn_OK).performClick();
		assertTrue(dialogShows(add, R.string.lblAddCameraSuccess));
		Element cam = device("Porch");
		assertEquals("628", DeviceJobs.own(cam, "DeviceKey"));
		// Port 80 is stored without one being typed, and the record carries a MAC address the form
		// never asked for.
		assertEquals("80", DeviceJobs.own(cam, "NetworkPort"));
		assertEquals("00112233CC02", DeviceJobs.own(cam, "MacAddress"));
	}

	@Test
	public void addDeviceRefusesBadInputAtMaxVideoAndWhenTheServerRefuses() throws Exception
	{
		AddDevice add = addDevice();
		// An incomplete IP is refused before any AddDevice request is sent.
		type(add, R.id.txt_IP, "127.0.0");
		type(add, R.id.txt_Port, "8101");
		type(add, R.id.txt_DeviceName, "Twin");
		add.findViewById(R.id.btn_OK).performClick();
		assertTrue(dialogShows(add, R.string.strUnAcceptable));
		ok();
		assertEquals(0, served("AddDevice"));
		type(add, R.id.txt_IP, "127.0.0.11");
		add.findViewById(R.id.btn_OK).performClick();
		assertTrue(dialogShows(add, R.string.lblAddCameraFailed));
		assertFalse(add.isFinishing());

		// A separate AddDevice opened with 8 cameras passed in, while support is still 0 from
		// setUp.
		Intent full = new Intent(RuntimeEnvironment.getApplication(), AddDevice.class).putExtra("VedioNumber", 8);
		AddDevice add2 = Robolectric.buildActivity(AddDevice.class, full).setup().get();
		type(add2, R.id.txt_IP, "127.0.0.1");
		type(add2, R.id.txt_DeviceName, "Nine");
		add2.findViewById(R.id.btn_OK).performClick();
		assertTrue(dialogShows(add2, R.string.lblNoMoreCamera));
		// Nothing was added under that name.
		assertEquals(null, device("Nine"));
	}
}
