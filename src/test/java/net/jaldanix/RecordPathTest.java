package net.jaldanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.jaldanix.IPSTools.R;
import net.jaldanix.IPSTools.SettingsRecordPath;
import net.jaldanix.SDK.Common;
import net.jaldanix.stubs.UEServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.w3c.dom.Element;

@RunWith(RobolectricTestRunner.class)
public class RecordPathTest
{
	/**
	 * Activity built by the latest open(); text() and dialogShows read from it, so a second open()
	 * replaces the screen they look at.
	 */
	private SettingsRecordPath m_screen;

	@Before
	public void setUp() throws Exception
	{
		// Each test starts from a freshly logged-in SDK; logIn throws an AssertionError when the
		// admin login does not return 0.
		TestSupport.logIn();
	}

	@Test
	public void showsTheSitesPathSizeAndFreeSpace() throws Exception
	{
		open();
		assertEquals("/mnt/sdcard/rec", text(R.id.txt_RecordPath));
		assertEquals("10", text(R.id.edit_allocateSpace));
		// The free-space text is trimmed, so surrounding whitespace in it does not fail the
		// comparison with "32".
		assertEquals("32", text(R.id.txt_availableSpace).trim());
	}

	@Test
	public void browsesInAndUpThenConfirmCopiesThePath() throws Exception
	{
		open();
		View pop = browse();
		ListView list = (ListView) pop.findViewById(R.id.list_Dir);
		// The popup opens inside the current record path, so it lists ".." for the parent and the
		// one subfolder cam1.
		assertTrue(listShows(list, "..", "cam1"));
		// Row 0 is "..", so this goes up one level, where the parent's folders "rec" and "backup"
		// are listed.
		list.performItemClick(null, 0, 0);
		assertTrue(listShows(list, "..", "rec", "backup"));
		// Row 2 is "backup"; it has no subfolders, so only ".." remains and the popup's path
		// becomes /mnt/sdcard/backup.
		list.performItemClick(null, 2, 2);
		assertTrue(listShows(list, ".."));
		assertEquals("/mnt/sdcard/backup", ((TextView) pop.findViewById(R.id.txt_RecentPath)).getText().toString());
		// Confirm copies the popup's current path into the screen's record path field.
		pop.findViewById(R.id.btn_confirm).performClick();
		assertEquals("/mnt/sdcard/backup", text(R.id.txt_RecordPath));
	}

	@Test
	public void folderListChangesOnlyWhenItsQueryEnds() throws Exception
	{
		open();
		ListView list = (ListView) browse().findViewById(R.id.list_Dir);
		assertTrue(listShows(list, "..", "cam1"));
		list.performItemClick(null, 0, 0);
		// The query has filled the SDK's list; its answer has not reached the UI thread yet.
		for (int i = 0; i < 500 && Common.m_pSDK.m_DirList.size() != 3; i++)
			Thread.sleep(10);
		// The loop above sleeps without idling the main looper, so the SDK's list can reach three
		// entries while the screen has not yet handled the answer; 500 tries of 10 ms give the
		// query up to 5 seconds.
		assertEquals(3, Common.m_pSDK.m_DirList.size());
		// The list's own count must agree with its adapter's count even before the answer is
		// handled.
		assertEquals(list.getCount(), list.getAdapter().getCount());
		// listShows idles the looper, so the handled answer now shows "..", "rec" and "backup".
		assertTrue(listShows(list, "..", "rec", "backup"));
	}

	@Test
	public void newFolderIsEnteredSavedAndShownOnReopen() throws Exception
	{
		open();
		View pop = browse();
		ListView list = (ListView) pop.findViewById(R.id.list_Dir);
		assertTrue(listShows(list, "..", "cam1"));
		// Adds cam2 inside /mnt/sdcard/rec; the popup then moves into the new folder, as its path
		// text shows.
		addFolder("cam2");
		assertTrue(TestSupport.waitFor(5000, () -> ((TextView) pop.findViewById(R.id.txt_RecentPath)).getText().toString().equals("/mnt/sdcard/rec/cam2")));
		assertTrue(listShows(list, ".."));
		pop.findViewById(R.id.btn_confirm).performClick();
		// 20 is below the 32 shown as free space, so the save is accepted.
		save("20");
		assertTrue(dialogShows(R.string.lblChangePathSuccess));
		// A new activity reads the path and size back, so this shows the values were stored and
		// not only displayed.
		open();
		assertEquals("/mnt/sdcard/rec/cam2", text(R.id.txt_RecordPath));
		assertEquals("20", text(R.id.edit_allocateSpace));
	}

	@Test
	public void existingFolderNameIsRefused() throws Exception
	{
		open();
		ListView list = (ListView) browse().findViewById(R.id.list_Dir);
		assertTrue(listShows(list, "..", "cam1"));
		// cam1 already exists in the folder being browsed.
		addFolder("cam1");
		assertTrue(dialogShows(R.string.lblAddFolderFailed));
		// After the refusal, no ProgressDialog may be left showing.
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
	}

	@Test
	public void sizeMustBePositiveAndFitTheFreeSpace() throws Exception
	{
		open();
		// 0 fails the positive check.
		save("0");
		assertTrue(dialogShows(R.string.lblAllocateMustPostive));
		// 33 is one more than the 32 shown as free.
		save("33");
		assertTrue(dialogShows(R.string.lblAllocateTooMuch));
		// Dismissed so the next dialogShows cannot pass on this dialog, which already shows the
		// same message.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// 99999999999 is beyond the int range; it must still give the too-much message and not
		// another one.
		save("99999999999");
		assertTrue(dialogShows(R.string.lblAllocateTooMuch));
		// None of the refused sizes may reach UEServer as an UpdateRecordPath request.
		assertTrue(UEServer.s_requests.stream().noneMatch(r -> r.contains("UpdateRecordPath")));
	}

	@Test
	public void withoutRecordPathTheDriveChooserShowsAndWithoutDrivesNeedSDCard() throws Exception
	{
		// Removing every RecordPathInfo leaves the site without a record path, so the screen
		// offers the drive chooser instead.
		Element paths = UEServer.section("RecordPaths");
		for (Element r : UEServer.children(paths, "RecordPathInfo"))
			paths.removeChild(r);
		open();
		assertTrue(TestSupport.waitFor(5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
			&& m_screen.getString(R.string.lblChooseDriver).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()))));
		// The chooser's list has two rows.
		assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());

		// With every Drive removed as well, reopening the screen shows the need-SD-card message.
		Element drives = UEServer.section("Drives");
		for (Element d : UEServer.children(drives, "Drive"))
			drives.removeChild(d);
		open();
		assertTrue(dialogShows(R.string.lblNeedSDCard));
	}

	private void addFolder(String name)
	{
		// Works on the latest popup, so browse() must have opened it first.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_AddFolder).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.edit_newFolderName)).setText(name);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private void open() throws Exception
	{
		// setup() takes the activity through create, start and resume, and makes it visible.
		m_screen = Robolectric.buildActivity(SettingsRecordPath.class).setup().get();
		// The result is ignored; a screen that never fills in the free space fails later, on the
		// test's own assertions.
		TestSupport.waitFor(5000, () -> text(R.id.txt_availableSpace).length() > 0);
	}

	private String text(int id)
	{
		return ((TextView) m_screen.findViewById(id)).getText().toString();
	}

	/** Opens the folder popup and gives its content. */
	private View browse()
	{
		m_screen.findViewById(R.id.btn_folderBrowser).performClick();
		// Robolectric records the latest PopupWindow on the application's shadow; its content view
		// holds the folder list, the path text and the buttons.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Waits for the latest dialog to show msg (a string id). */
	private boolean dialogShows(int msg) throws Exception
	{
		// Resolved once, outside the polling lambda.
		String want = m_screen.getString(msg);
		return TestSupport.waitFor(5000, () ->
		{
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// Only a dialog that is still showing counts; its message is turned into a String so
			// that equals compares text.
			return d != null && d.isShowing() && want.equals(String.valueOf(shadowOf(d).getMessage()));
		});
	}

	private boolean listShows(ListView list, String... rows) throws Exception
	{
		return TestSupport.waitFor(5000, () ->
		{
			// The rows must match in both count and order; any extra or missing row fails the
			// check.
			if (list.getAdapter().getCount() != rows.length)
				return false;
			for (int i = 0; i < rows.length; i++)
				if (!rows[i].equals(list.getAdapter().getItem(i)))
					return false;
			return true;
		});
	}

	private void save(String size) throws Exception
	{
		((EditText) m_screen.findViewById(R.id.edit_allocateSpace)).setText(size);
		// Only sets the size and presses OK; callers check the dialog that results.
		m_screen.findViewById(R.id.btn_OK).performClick();
	}
}
