/*
 * Robolectric tests drive the live-view activity after a login and check the channel buttons,
 * which players start, pane focus and full-screen switching, pan/tilt/zoom commands reaching the
 * stub server, the sound toggle and the release of players on exit. Each test first calls open,
 * which sets the device CPU figures in Common, builds the activity and waits for pane 0 to get
 * player instance 0. The helpers read the shared Common.m_pSDK object and the stub UEServer's
 * recorded requests and jobs. tearDown releases the viewer only while it is still running.
 */
package net.jaldanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import net.jaldanix.IPSTools.R;
import net.jaldanix.IPSTools.viewer;
import net.jaldanix.SDK.Common;
import net.jaldanix.SDK.PlayView;
import net.jaldanix.SDK.SDKInterface;
import net.jaldanix.stubs.DeviceJobs;
import net.jaldanix.stubs.UEServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class LiveViewTest
{
	/**
	 * Set by open; it stays null in a test that never opens the viewer, which tearDown checks.
	 */
	private ActivityController<viewer> m_controller;
	private viewer m_viewer;

	@Before
	public void setUp() throws Exception
	{
		// Logs in before each test; open and the helpers then read the shared Common.m_pSDK state
		// that the login fills.
		TestSupport.logIn();
	}

	@After
	public void tearDown()
	{
		// aboutShowsVersionAndBackReleasesPlayers finishes the viewer itself and asserts the
		// players are gone, so release runs here only for a viewer still running.
		if (m_viewer != null && !m_viewer.isFinishing())
			m_viewer.ReleaseResource();
	}

	/** Opens the live view in one- or four-pane mode and waits until the first channel plays. */
	private void open(boolean fourPanes) throws Exception
	{
		// These are static fields, so they must be set before the activity is built: 2000000 Hz
		// with 4 cores gives four panes, 1000000 Hz with 1 core gives one.
		Common.Device_CPU_Hz = fourPanes ? "2000000" : "1000000";
		Common.Device_CPU_Core = fourPanes ? 4 : 1;
		// setup() runs create, start and resume, so the viewer starts its players.
		m_controller = Robolectric.buildActivity(viewer.class, new Intent(RuntimeEnvironment.getApplication(), viewer.class)).setup();
		m_viewer = m_controller.get();
		// Playback starts asynchronously, so this polls until pane 0 holds instance 0 and fails
		// the test if that never happens within the wait.
		assertTrue(TestSupport.waitFor(10000, () -> pane(0).m_nInstance == 0));
	}

	private PlayView pane(int i)
	{
		// Panes count from 0, so pane(1) is the second pane, which shows channel 2 in the
		// four-pane layout.
		return Common.m_pSDK.m_PlayViewArray.get(i);
	}

	private String info()
	{
		return ((TextView) m_viewer.findViewById(R.id.txtInfo)).getText().toString();
	}

	private void touch(int id, int action, float x, float y)
	{
		// Down time and event time are both now, and meta state is 0, so each event starts a fresh
		// gesture.
		long t = SystemClock.uptimeMillis();
		m_viewer.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** A tap on the view after some time (the double-tap rule reads the clock, which the looper advances). */
	private void tap(int id, long afterMillis)
	{
		// Idling the main looper advances the clock that SystemClock reads, so a 100 ms gap makes
		// the second tap of a double tap while a 1000 ms gap starts a new one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(afterMillis));
		touch(id, MotionEvent.ACTION_DOWN, 0, 0);
	}

	/** A field of the last pan/tilt/zoom command the Lobby PTZ camera (channel 3) got. */
	private String lastPTZ(String field)
	{
		// DeviceDetailOID 15 selects the stub's job record for that camera; an empty Command field
		// means no PTZ command has arrived yet.
		return UEServer.text(DeviceJobs.find("DeviceDetailOID", "15"), field);
	}

	/** A press and release in the middle of the view (screen coordinates). */
	private void press(int id)
	{
		View v = m_viewer.findViewById(id);
		int[] loc = new int[2];
		// The view's screen position is added because a touch at 0,0 sends nothing, as
		// ptzButtonOnFocusedCameraReachesIt shows before it calls press.
		v.getLocationOnScreen(loc);
		touch(id, MotionEvent.ACTION_DOWN, loc[0] + v.getWidth() / 2f, loc[1] + v.getHeight() / 2f);
		touch(id, MotionEvent.ACTION_UP, loc[0] + v.getWidth() / 2f, loc[1] + v.getHeight() / 2f);
	}

	@Test
	public void openingEnablesOneButtonPerCameraAndPlaysChannelsOneToFour() throws Exception
	{
		open(true);
		int[] normal = { R.id.Ch1, R.id.Ch2, R.id.Ch3, R.id.Ch4 };
		int[] full = { R.id.Ch1_for_fullscreen, R.id.Ch2_for_fullscreen, R.id.Ch3_for_fullscreen, R.id.Ch4_for_fullscreen };
		for (int i = 0; i < 4; i++)
		{
			// i < 3 is true for Ch1 to Ch3, so the fourth button must be disabled and its
			// full-screen twin GONE.
			assertEquals(i < 3, m_viewer.findViewById(normal[i]).isEnabled());
			assertEquals(i < 3 ? View.VISIBLE : View.GONE, m_viewer.findViewById(full[i]).getVisibility());
		}
		// A frame rate above zero in the first three slots shows that frames arrived, not just
		// that the players were created.
		assertTrue(TestSupport.waitFor(5000, () -> Common.m_pSDK.m_allFPS[0] > 0 && Common.m_pSDK.m_allFPS[1] > 0
			&& Common.m_pSDK.m_allFPS[2] > 0));
		assertEquals(2, pane(2).m_nInstance);
		// -1 marks a pane with no player, the one for the fourth channel.
		assertEquals(-1, pane(3).m_nInstance);
	}

	@Test
	public void channelButtonPlaysThatCameraAndKeepsItOnFocusChange() throws Exception
	{
		open(false);
		// In one-pane mode the click moves pane 0 from its first camera to Parking.
		m_viewer.findViewById(R.id.Ch2).performClick();
		assertEquals("Channel2:Parking", info());
		assertEquals("Parking", pane(0).m_pCurrDevice.DeviceName);
		// The live request names camera 13 and carries the user's credentials as query parameters.
		assertTrue(UEServer.s_requests.contains("GET /live?camera=13&user=admin&pwd=21232f297a57a5a743894a0e4a801fc3"));
		// A condition that never holds turns waitFor into a plain pause for the given time.
		TestSupport.waitFor(1200, () -> false);
		assertTrue(TestSupport.waitFor(5000, () -> Common.m_pSDK.m_allFPS[0] > 0));
		// Losing window focus must not send pane 0 back to another camera.
		m_controller.windowFocusChanged(false);
		assertEquals("Parking", pane(0).m_pCurrDevice.DeviceName);
	}

	@Test
	public void paneTapFocusesAndDoubleTapsSwitchSingleView() throws Exception
	{
		open(true);
		View back = m_viewer.findViewById(R.id.surHW_Backlayout);
		// The 1000 ms gap keeps this tap from pairing with an earlier one; one tap gives the pane
		// a yellow border and makes it the current play view.
		tap(R.id.surfaceView2, 1000);
		assertEquals(Color.YELLOW, ((ColorDrawable) m_viewer.findViewById(R.id.surfaceView2_layout).getBackground()).getColor());
		assertEquals("Channel2:Parking", info());
		assertEquals(pane(1), Common.m_pSDK.m_pCurrPlayView);
		// A second tap 100 ms later counts as a double tap and shows the full-screen layer for
		// that pane.
		tap(R.id.surfaceView2, 100);
		assertEquals(View.VISIBLE, back.getVisibility());
		assertTrue(pane(1).m_bFullScreen);
		// The same slow-then-fast pair on the full-screen surface returns to the grid.
		tap(R.id.surfaceViewFullScreen, 1000);
		tap(R.id.surfaceViewFullScreen, 100);
		assertEquals(View.GONE, back.getVisibility());
		assertFalse(pane(1).m_bFullScreen);
	}

	@Test
	public void ptzButtonOnFocusedCameraReachesIt() throws Exception
	{
		open(true);
		// The PTZ buttons stay disabled until the focused camera is Lobby PTZ on Ch3.
		assertFalse(m_viewer.findViewById(R.id.btnLeft).isEnabled());
		m_viewer.findViewById(R.id.Ch3).performClick();
		assertEquals("Channel3:Lobby PTZ", info());
		assertTrue(m_viewer.findViewById(R.id.btnLeft).isEnabled());
		touch(R.id.btnLeft, MotionEvent.ACTION_DOWN, 0, 0);
		touch(R.id.btnLeft, MotionEvent.ACTION_UP, 0, 0);
		// The touch at 0,0 sent no command.
		assertEquals("", lastPTZ("Command"));
		press(R.id.btnLeft);
		// Left sends Rpan with degree -3; zoom in below sends Rzoom with degree 5.
		assertEquals("Rpan", lastPTZ("Command"));
		assertEquals("-3", lastPTZ("Degree"));
		press(R.id.btnZoomIn);
		assertEquals("Rzoom", lastPTZ("Command"));
		assertEquals("5", lastPTZ("Degree"));
	}

	@Test
	public void soundButtonFlipsPreferenceIconAndAudio() throws Exception
	{
		// Registered before open so that no byte written to any AudioTrack is missed.
		AtomicInteger written = new AtomicInteger();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.addAndGet(data.length));
		open(false);
		m_viewer.findViewById(R.id.Ch3).performClick();
		assertEquals("Channel3:Lobby PTZ", info());
		View sound = m_viewer.findViewById(R.id.button_Sound);
		assertEquals(R.drawable.but_sound_off, shadowOf(sound.getBackground()).getCreatedFromResId());
		// Sound starts off, and 1500 ms with nothing written shows no audio plays before the
		// button.
		assertFalse(TestSupport.waitFor(1500, () -> written.get() > 0));
		sound.performClick();
		assertTrue(TestSupport.waitFor(3000, () -> written.get() > 0));
		// The default false means a true read proves the flag was written; the later read defaults
		// to true for the same reason.
		assertTrue(m_viewer.getSharedPreferences("preferences", 0).getBoolean("Sound", false));
		assertEquals(R.drawable.but_sound_on, shadowOf(sound.getBackground()).getCreatedFromResId());
		assertTrue(Common.m_pSDK.m_bEnableAudio);
		sound.performClick();
		assertFalse(m_viewer.getSharedPreferences("preferences", 0).getBoolean("Sound", true));
		assertFalse(Common.m_pSDK.m_bEnableAudio);
	}

	@Test
	public void aboutShowsVersionAndBackReleasesPlayers() throws Exception
	{
		open(true);
		// Menu.FIRST + 1 is the options item that opens the About dialog with the version.
		shadowOf(m_viewer).clickMenuItem(Menu.FIRST + 1);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Version "));
		// butBack1 finishes the activity and takes the SDK down: the pane list is emptied, isInit
		// is cleared and the media object is nulled.
		m_viewer.findViewById(R.id.butBack1).performClick();
		assertTrue(m_viewer.isFinishing());
		assertTrue(Common.m_pSDK.m_PlayViewArray.isEmpty());
		assertFalse(SDKInterface.isInit);
		assertNull(Common.m_pSDK.m_pMedia);
	}
}
