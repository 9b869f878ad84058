/*
 * Robolectric tests drive MainActivity against the stub server: picking the discovered server,
 * keeping a list of saved addresses, logging in with a good or a wrong password or to an address
 * with no server, and the About text. setUp shows the activity and waits for discovery to fill its
 * list. The list helper measures and lays out a ListView so its row views exist for tapRow and
 * contextItem. login types the password, presses OK and waits until an activity has been started
 * or the latest dialog is no longer the progress dialog. The admin login test then opens MenuList
 * from the started intent and checks its grid and About.
 */
package net.jaldanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import net.jaldanix.IPSTools.MainActivity;
import net.jaldanix.IPSTools.MenuList;
import net.jaldanix.IPSTools.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** The login screen: discovery, saved addresses, login, About; and the menu it opens. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest
{
	/**
	 * Kept so savedAddressesAreAddedCheckedEditedDeletedAndKept can recreate the activity.
	 */
	private ActivityController<MainActivity> m_controller;
	private MainActivity m_main;

	@Before
	public void setUp() throws Exception
	{
		// Unlike the other test classes this does not log in, since login is what it tests.
		TestSupport.setUp();
		m_controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
		m_main = m_controller.get();
		final ListView list = list(R.id.listAutoDiscovery);
		// Discovery runs asynchronously; rows can be tapped only once the adapter is set with at
		// least one entry.
		assertTrue(TestSupport.waitFor(10000, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
	}

	private ListView list(int id)
	{
		ListView list = (ListView) m_main.findViewById(id);
		// Measuring and laying out at 480 by 600 pixels makes the list create its row views, which
		// getChildAt needs.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 600);
		return list;
	}

	private void tapRow(ListView list, int pos)
	{
		// performItemClick runs the list's item listener as a tap would; tapping a selected row
		// again deselects it.
		list.performItemClick(list.getChildAt(pos), pos, list.getItemIdAtPosition(pos));
	}

	private EditText edit(int id)
	{
		return (EditText) m_main.findViewById(id);
	}

	private static String message()
	{
		// String.valueOf gives "null" for a missing message, so an assertion fails with readable
		// text instead of a NullPointerException.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	private void addAddress(String ip, String name)
	{
		edit(R.id.editIP).setText(ip);
		m_main.findViewById(R.id.btnaddIP).performClick();
		// An empty address shows the null-IP error instead of the name dialog, so there is nothing
		// to fill.
		if (ip.isEmpty())
			return;
		// The name dialog's view is itself the EditText that takes the name.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(name);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs what the OK button posted to the main looper, so the list is updated before the
		// next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void login(String pwd) throws Exception
	{
		// The reset means the check below sees only dialogs from this login.
		ShadowAlertDialog.reset();
		edit(R.id.txtUserPwd).setText(pwd);
		m_main.findViewById(R.id.butOK).performClick();
		// Login runs behind a progress dialog and ends when an activity starts or another dialog,
		// such as the failure message, replaces it; with no dialog at all, instanceof gives false
		// and the wait ends too.
		assertTrue(TestSupport.waitFor(15000, () -> shadowOf(m_main).peekNextStartedActivity() != null
			|| !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
	}

	@Test
	public void discoveryListsTheServerAndATapSelectsAndDeselectsIt()
	{
		ListView list = list(R.id.listAutoDiscovery);
		// The stub server answers discovery with one server; the row's first text is its name and
		// the second is address:port.
		assertEquals(1, list.getAdapter().getCount());
		List<String> row = TestSupport.texts(list.getChildAt(0));
		assertEquals("Office NVR", row.get(0));
		assertEquals("127.0.0.1:8000", row.get(1));

		tapRow(list, 0);
		// Selecting the row splits address and port into the two fields.
		assertEquals("127.0.0.1", edit(R.id.editIP).getText().toString());
		assertEquals("8000", edit(R.id.edtSvrPort).getText().toString());
		tapRow(list, 0);
		// The second tap clears the address, so OK reports that no server is selected.
		assertEquals("", edit(R.id.editIP).getText().toString());
		m_main.findViewById(R.id.butOK).performClick();
		assertEquals(m_main.getString(R.string.lblNoSelectedServerIP), message());
	}

	@Test
	public void savedAddressesAreAddedCheckedEditedDeletedAndKept()
	{
		// btnRight_Discovery switches to the panel for entering an address by hand.
		m_main.findViewById(R.id.btnRight_Discovery).performClick();
		assertEquals(View.VISIBLE, m_main.findViewById(R.id.layoutByIPAddress).getVisibility());
		addAddress("", "x");
		assertEquals(m_main.getString(R.string.lblNullIP), message());
		addAddress("127.0.0.1", "Office");
		addAddress("127.0.0.9", "Office");
		assertEquals(m_main.getString(R.string.lblDepilcate), message());
		addAddress("127.0.0.3", "Lab");
		addAddress("127.0.0.4", "");
		ListView ips = list(R.id.IPlistView);
		assertEquals(3, ips.getAdapter().getCount());

		contextItem(ips, 1, R.id.ICM_edit);
		// The edit dialog has its own editIP field, looked up in the dialog's view and not in the
		// activity.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView().findViewById(R.id.editIP)).setText("127.0.0.5");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		contextItem(list(R.id.IPlistView), 1, R.id.ICM_delete);

		// Recreating the activity proves the list was saved and reloaded: two entries remain after
		// the delete, and Lab keeps the address set by the edit.
		m_controller.recreate();
		m_main = m_controller.get();
		ips = list(R.id.IPlistView);
		assertEquals(2, ips.getAdapter().getCount());
		assertEquals("Office", ips.getAdapter().getItem(0));
		assertEquals("Lab", ips.getAdapter().getItem(1));
		tapRow(ips, 1);
		assertEquals("127.0.0.5", edit(R.id.editIP).getText().toString());
	}

	private void contextItem(ListView list, final int pos, int itemId)
	{
		// Built by hand in place of a long press; the row view, position and id (equal to the
		// position) tell onContextItemSelected which row was chosen.
		final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(list.getChildAt(pos), pos, pos);
		// The anonymous subclass overrides getMenuInfo so the handler receives that info.
		m_main.onContextItemSelected(new RoboMenuItem(itemId)
		{
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo()
			{
				return info;
			}
		});
	}

	@Test
	public void theAdminPasswordOpensTheMenuWithItsEightItemsAndAbout() throws Exception
	{
		// Selecting the discovered server fills address and port before login.
		tapRow(list(R.id.listAutoDiscovery), 0);
		login("admin");
		Intent next = shadowOf(m_main).getNextStartedActivity();
		// On failure the latest dialog's text goes into the assertion message to show why.
		assertNotNull("no menu, dialog: " + (ShadowAlertDialog.getLatestAlertDialog() == null ? "" : message()), next);
		assertEquals(MenuList.class.getName(), next.getComponent().getClassName());

		MenuList menu = Robolectric.buildActivity(MenuList.class, next).setup().visible().get();
		// A short pause lets the menu fill its grid before its texts are read.
		TestSupport.waitFor(200, () -> false);
		List<String> texts = TestSupport.texts(menu);
		for (int id : new int[] { R.string.menu_Camera, R.string.menu_HermesDDS, R.string.menu_RecordPath,
			R.string.menu_UserSettings, R.string.menu_Athena, R.string.menu_Video, R.string.menu_VideoPlayback,
			R.string.menu_Advanced })
			assertTrue(texts.contains(menu.getString(id)));
		// The grid holds exactly the eight items checked above.
		assertEquals(8, ((android.widget.GridView) menu.findViewById(R.id.gridView1)).getAdapter().getCount());

		menu.findViewById(R.id.btn_about).performClick();
		assertTrue(message().endsWith(menu.getString(R.string.lblCopyRights)));
	}

	@Test
	public void aWrongPasswordFails() throws Exception
	{
		tapRow(list(R.id.listAutoDiscovery), 0);
		login("wrong");
		assertEquals(m_main.getString(R.string.sLoginFailed), message());
		// A failed login starts no activity.
		assertEquals(null, shadowOf(m_main).getNextStartedActivity());
	}

	@Test
	public void anAddressWithNoServerFails() throws Exception
	{
		m_main.findViewById(R.id.btnRight_Discovery).performClick();
		edit(R.id.editIP).setText("127.0.0.2");
		login("admin");
		assertEquals(m_main.getString(R.string.sLoginFailed), message());
	}

	@Test
	public void aboutShowsTheNameAndCopyright()
	{
		m_main.findViewById(R.id.btn_about).performClick();
		assertTrue(message().startsWith(m_main.getString(R.string.app_name)));
		assertTrue(message().endsWith(m_main.getString(R.string.lblCopyRights)));
	}
}
