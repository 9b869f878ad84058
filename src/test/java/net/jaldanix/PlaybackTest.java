/*
 * Robolectric tests drive the recording browser Playback_new and the file player Playback_Player
 * against the stub UEServer after a login. start builds an activity and records its controller,
 * and tearDown pauses, stops and destroys each recorded one. openPlayback starts the browser with
 * OID 888 and waits for the first day list, which days turns into "day:count" strings, or "more"
 * for the row that loads the next page. Several tests synchronize on UEServer.class so replies
 * wait until the block ends, which lets clicks land while a load is still open. The tests cover
 * paging, the event grid, switching cameras, late or overlapping loads, refresh, leaving during a
 * load, no camera, and playing, pausing and resuming a file.
 */
package net.jaldanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import net.jaldanix.IPSTools.R;
import net.jaldanix.SDK.Common;
import net.jaldanix.elookplayer.Playback_List_by_Day_Item;
import net.jaldanix.elookplayer.Playback_Player;
import net.jaldanix.elookplayer.Playback_new;
import net.jaldanix.stubs.UEServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest
{
	/**
	 * Holds every activity started through start, in order; leavingWhileAListLoads removes the
	 * first to destroy it itself, so tearDown does not destroy it twice.
	 */
	private final List<ActivityController<?>> m_started = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() throws Exception
	{
		TestSupport.logIn();
	}

	@After
	public void tearDown()
	{
		for (ActivityController<?> c : m_started)
			c.pause().stop().destroy();
	}

	private <T extends android.app.Activity> T start(Class<T> cls, Intent intent)
	{
		// setup() runs create, start and resume before the activity is returned.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		m_started.add(c);
		return c.get();
	}

	private Playback_new openPlayback() throws Exception
	{
		// The test passes OID 888; noCameraShowsTheMessage starts without it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Playback_new.class).putExtra("OID", 888);
		Playback_new a = start(Playback_new.class, intent);
		// The adapter is set only when the first list load has finished.
		assertTrue(TestSupport.waitFor(30000, () -> ((ListView) a.findViewById(R.id.ListView1)).getAdapter() != null));
		return a;
	}

	private static List<String> days(Playback_new a)
	{
		List<String> out = new ArrayList<String>();
		ListAdapter ad = ((ListView) a.findViewById(R.id.ListView1)).getAdapter();
		// A row with an empty oid is the placeholder for the next page; any other row gives its
		// day and file count, so "05/04:8" is eight recordings on 05/04.
		for (int i = 0; i < ad.getCount(); i++)
			out.add(((Playback_List_by_Day_Item) ad.getItem(i)).get_oid().isEmpty() ? "more"
				: ((Playback_List_by_Day_Item) ad.getItem(i)).get_name() + ":" + ((Playback_List_by_Day_Item) ad.getItem(i)).get_pvfi().size());
		return out;
	}

	private static String text(android.app.Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void scheduleRecordingsByDayAndNextPage() throws Exception
	{
		Playback_new a = openPlayback();
		// the newest 25 of camera 1 (Front Door): 8 a day, then one of 05/01, then the "loading more" row
		assertEquals(List.of("05/04:8", "05/03:8", "05/02:8", "05/01:1", "more"), days(a));
		assertEquals("Front Door", text(a, R.id.lblPageDesc));
		assertTrue(text(a, R.id.lblPage).contains(a.getString(R.string.lblScreenOn)));

		ListView lv = (ListView) a.findViewById(R.id.ListView1);
		// Selecting the last row, the placeholder, loads the next page, which drops the
		// placeholder and brings 05/01 from 1 file to 6.
		lv.setSelection(lv.getAdapter().getCount() - 1);
		assertTrue(TestSupport.waitFor(30000, () -> days(a).equals(List.of("05/04:8", "05/03:8", "05/02:8", "05/01:6"))));
		// The last request is kept XML-escaped, so the tag shows as &gt;; it bounds the next page
		// by the time 2024-05-01 15-05-00.
		assertTrue(UEServer.s_requests.get(UEServer.s_requests.size() - 1).contains("EndTime&gt;2024-05-01 15-05-00"));
	}

	@Test
	public void eventGridAndSwitchingCamera() throws Exception
	{
		Playback_new a = openPlayback();
		// btnVideoType swaps the day list for the event grid, which shows five events for Front
		// Door.
		a.findViewById(R.id.btnVideoType).performClick();
		GridView grid = (GridView) a.findViewById(R.id.svContent).findViewById(R.id.gv1);
		assertTrue(TestSupport.waitFor(30000, () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 5));
		assertEquals(View.GONE, a.findViewById(R.id.ListView1).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.svContent).getVisibility());

		// btnRight moves to the next camera, Parking, which has two events.
		a.findViewById(R.id.btnRight).performClick();
		assertTrue(TestSupport.waitFor(30000, () -> grid.getAdapter().getCount() == 2));
		assertEquals("Parking", text(a, R.id.lblPageDesc));

		a.findViewById(R.id.btnVideoType).performClick();
		// Switching back to the schedule view stays on Parking, with two days of two files.
		assertTrue(TestSupport.waitFor(30000, () -> days(a).equals(List.of("05/04:2", "05/03:2"))));
		assertEquals(View.VISIBLE, a.findViewById(R.id.ListView1).getVisibility());
	}

	@Test
	public void aLateListOfTheCameraLeftIsNotShown() throws Exception
	{
		Playback_new a = openPlayback();
		// the server answers nothing while the test holds it
		synchronized (UEServer.class)
		{
			// Both clicks happen before the reply for Parking can arrive.
			a.findViewById(R.id.btnRight).performClick();
			a.findViewById(R.id.btnLeft).performClick();
		}
		// Parking's list comes after the user went back to Front Door
		assertFalse(TestSupport.waitFor(5000, () -> text(a, R.id.lblPageDesc).equals("Parking")));
		assertEquals(List.of("05/04:8", "05/03:8", "05/02:8", "05/01:1", "more"), days(a));
	}

	@Test
	public void nextCameraDuringTheFirstLoad() throws Exception
	{
		// The first open loads the camera list, so the second start has the cameras at once.
		openPlayback();
		// opened again: the cameras are known at once, and the server holds the first list
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Playback_new.class).putExtra("OID", 888);
		Playback_new a;
		synchronized (UEServer.class)
		{
			a = start(Playback_new.class, intent);
			// The page bar showing means the cameras are known, so btnRight can be pressed while
			// the first list is still waiting.
			assertTrue(TestSupport.waitFor(5000, () -> a.findViewById(R.id.layoutPage).getVisibility() == View.VISIBLE));
			a.findViewById(R.id.btnRight).performClick();
		}
		// The list must end as Parking's, not the Front Door list whose load was still open.
		assertTrue(TestSupport.waitFor(30000, () -> ((ListView) a.findViewById(R.id.ListView1)).getAdapter() != null
			&& days(a).equals(List.of("05/04:2", "05/03:2"))));
		assertEquals("Parking", text(a, R.id.lblPageDesc));
	}

	@Test
	public void refreshShowsANewRecording() throws Exception
	{
		Playback_new a = openPlayback();
		// Cloning an existing Recording keeps all its fields; only the file name and times are
		// changed, to a newer day, 05/05.
		Element rec = (Element) UEServer.children(UEServer.section("Recordings"), "Recording").get(0).cloneNode(true);
		UEServer.set(rec, "VideoFileName", "rec/11/20240505_080000_S.avi");
		UEServer.set(rec, "StartTime", "2024-05-05 08:00:00");
		UEServer.set(rec, "EndTime", "2024-05-05 08:05:00");
		UEServer.section("Recordings").appendChild(rec);
		a.findViewById(R.id.butRefresh).performClick();
		// After the refresh the new day comes first, with one file.
		assertTrue(TestSupport.waitFor(30000, () -> days(a).get(0).equals("05/05:1")));
	}

	@Test
	public void leavingWhileAListLoads() throws Exception
	{
		Playback_new a = openPlayback();
		// Taken out of the list so tearDown does not destroy this activity a second time.
		ActivityController<?> c = m_started.remove(0);
		ListView lv = (ListView) a.findViewById(R.id.ListView1);
		// The adapter shown before the refresh; a different one later proves the load bound a new
		// list.
		ListAdapter shown = lv.getAdapter();
		// the server answers nothing while the test holds it
		synchronized (UEServer.class)
		{
			a.findViewById(R.id.butRefresh).performClick();
			// The activity is destroyed while the refresh is still waiting for its reply.
			c.pause().stop().destroy();
		}
		// the load still runs to its end and binds its new list; its thread used to die on the released list
		assertTrue(TestSupport.waitFor(10000, () -> lv.getAdapter() != shown));
	}

	@Test
	public void noCameraShowsTheMessage() throws Exception
	{
		// Removing each Device node leaves the server with no camera.
		Element devices = UEServer.section("Devices");
		for (Element d : UEServer.children(devices, "Device"))
			devices.removeChild(d);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Playback_new.class);
		Playback_new a = start(Playback_new.class, intent);
		assertTrue(TestSupport.waitFor(30000, () -> a.findViewById(R.id.lblNothing).getVisibility() == View.VISIBLE
			&& text(a, R.id.lblNothing).equals(a.getString(R.string.lblNoCamera))));
		// The view-type button is hidden when there is no camera.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.btnVideoType).getVisibility());
	}

	@Test
	public void tappingAFilePlaysIt() throws Exception
	{
		Playback_new a = openPlayback();
		ListView lv = (ListView) a.findViewById(R.id.ListView1);
		// Rows exist only after the list has laid them out.
		assertTrue(TestSupport.waitFor(5000, () -> lv.getChildCount() > 0));
		GridView day = (GridView) lv.getChildAt(0).findViewById(R.id.gv1);
		// The first file of the newest day runs from 15:00:00 to 15:05:00, as the intent extras
		// below show.
		day.performItemClick(day.getChildAt(0), 0, day.getItemIdAtPosition(0));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(Playback_Player.class.getName(), next.getComponent().getClassName());
		assertEquals("rec/11/20240504_150000_S.avi", next.getStringExtra("FileName"));
		assertEquals("2024-05-04 15:00:00", next.getStringExtra("StartTime"));
		assertEquals("2024-05-04 15:05:00", next.getStringExtra("EndTime"));

		Playback_Player p = start(Playback_Player.class, next);
		ImageView frame = (ImageView) p.findViewById(R.id.surPlayer);
		// The label gives position over length; five minutes follows from the start and end times.
		assertTrue(TestSupport.waitFor(30000, () -> text(p, R.id.lblDesc).contains("00:01 / 05:00")));
		// The clock time is the start time plus the one-second position.
		assertTrue(text(p, R.id.lblDesc).contains("2024-05-04 15:00:01"));
		assertTrue(frame.getDrawable() instanceof BitmapDrawable);

		p.findViewById(R.id.btnPause).performClick();
		TestSupport.waitFor(1500, () -> false);
		// Two readings 1500 ms apart must match while paused.
		String paused = text(p, R.id.lblDesc);
		TestSupport.waitFor(1500, () -> false);
		assertEquals(paused, text(p, R.id.lblDesc));
		assertTrue(p.findViewById(R.id.btnPlay).isEnabled());

		p.findViewById(R.id.btnPlay).performClick();
		// After play the label changes again, so playback resumed.
		assertTrue(TestSupport.waitFor(5000, () -> !text(p, R.id.lblDesc).equals(paused)));
	}

	@Test
	public void anEmptyFileIsNotRequested() throws Exception
	{
		// With FileSize "500" the player shows the filesize_zero toast and does not request the
		// file.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Playback_Player.class)
			.putExtra("FileName", "rec/11/20240504_150000_S.avi").putExtra("StartTime", "2024-05-04 15:00:00")
			.putExtra("EndTime", "2024-05-04 15:05:00").putExtra("FileSize", "500").putExtra("Type", "S");
		Playback_Player p = start(Playback_Player.class, intent);
		assertEquals(p.getString(R.string.filesize_zero), ShadowToast.getTextOfLatestToast());
		TestSupport.waitFor(1000, () -> false);
		// A second later still no frame has been drawn.
		assertFalse(((ImageView) p.findViewById(R.id.surPlayer)).getDrawable() instanceof BitmapDrawable);
	}
}
