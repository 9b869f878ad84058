/*
 * Tests SettingsUser, SettingsAthena and SettingsAthenaUser after TestSupport.logIn. Each outcome
 * is checked both on screen and in what UEServer (port 8000) and AthenaServer (the gateway reached
 * on port 8016 as Admin) recorded. Screen outcomes are read from AlertDialog messages, toasts and
 * table rows, each polled through TestSupport.waitFor. SettingsAthena starts SettingsAthenaUser
 * only as a recorded Intent. openUser builds that screen by hand, and save returns its result with
 * receiveResult.
 */
package net.jaldanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import net.jaldanix.IPSTools.R;
import net.jaldanix.IPSTools.SettingsAthena;
import net.jaldanix.IPSTools.SettingsAthenaUser;
import net.jaldanix.IPSTools.SettingsUser;
import net.jaldanix.IPSTools.athena_Setting;
import net.jaldanix.SDK.Common;
import net.jaldanix.store.SharedPreferencesCredentialStore;
import net.jaldanix.stubs.AthenaServer;
import net.jaldanix.stubs.UEServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserAthenaTest
{
	/**
	 * Screen under test; dialogShows, rowsShow and userListShown read from it, so each test sets
	 * it first.
	 */
	private Activity m_screen;
	/**
	 * Set by openUser and reused by save, so a result can go back only after a user screen has
	 * been opened.
	 */
	private Intent m_userIntent;

	@Before
	public void setUp() throws Exception
	{
		TestSupport.logIn();
	}

	@Test
	public void userSettingsShowsAdminAndTheNewAdminPasswordIsNeededToLogIn() throws Exception
	{
		openUserSettings();
		// Opens the edit dialog for list row 0, which must be admin.
		AlertDialog d = editAdmin();
		setPasswords(d, "secret7", "secret7");
		assertTrue(dialogShows(R.string.lblUpdateSuccess));
		// The change must have reached UEServer as a request carrying CmdID 409.
		assertTrue(UEServer.s_requests.stream().anyMatch(r -> r.contains("<CmdID>409</CmdID>")));
		// After the change the old password returns -1 and the new one returns 0.
		assertEquals(-1, Common.m_pSDK.LoginViaIP("127.0.0.1", 8000, "admin", "admin"));
		assertEquals(0, Common.m_pSDK.LoginViaIP("127.0.0.1", 8000, "admin", "secret7"));
		// A separate athena_Setting logs in to the gateway with the new password, so the change
		// must have reached AthenaServer too.
		athena_Setting gateway = new athena_Setting();
		gateway.InitSDK();
		assertEquals(0, gateway.Login("127.0.0.1", 8016, "Admin", "secret7"));
	}

	@Test
	public void adminPasswordMismatchAndBlankAreRefused() throws Exception
	{
		openUserSettings();
		AlertDialog d = editAdmin();
		// The same dialog stays usable after each refusal, so the blank case below reuses it.
		setPasswords(d, "secret7", "secret8");
		assertTrue(dialogShows(R.string.lbl_wh_4b));
		setPasswords(d, "", "");
		assertTrue(dialogShows(R.string.lblPwdNoBlank));
		// Neither refused attempt may reach UEServer as UpdateUser, so the old admin password must
		// still log in.
		assertTrue(UEServer.s_requests.stream().noneMatch(r -> r.contains("UpdateUser")));
		assertEquals(0, Common.m_pSDK.LoginViaIP("127.0.0.1", 8000, "admin", "admin"));
	}

	@Test
	public void userSettingsCanBeLeftBeforeTheServerAnswers() throws Exception
	{
		ActivityController<SettingsUser> screen = Robolectric.buildActivity(SettingsUser.class);
		synchronized (UEServer.class) // holds the UE server's answers until the screen is left
		{
			// The screen runs through create and resume, then pause and stop, while UEServer's
			// answers are held back, so it is left before any answer arrives.
			screen.setup().pause().stop();
		}
		// After the monitor is released, the screen's work must still reach AthenaServer as a
		// GetGWType request.
		assertTrue(TestSupport.waitFor(5000, () -> AthenaServer.s_requests.stream().anyMatch(r -> r.contains("GetGWType"))));
	}

	@Test
	public void wrongAthenaPasswordPromptsAndTheRightOneShowsTheList() throws Exception
	{
		SharedPreferencesCredentialStore store = SharedPreferencesCredentialStore.getInstance(
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()));
		// With a wrong stored password the screen asks for the Athena password.
		store.setPassword_Athena("wrong");
		m_screen = Robolectric.buildActivity(SettingsUser.class).setup().get();
		// 12345 must be accepted, after which the list and its spinner state are checked.
		answerPrompt("12345");
		assertTrue(userListShown());

		// Stored wrong again, so SettingsAthena also starts by prompting.
		store.setPassword_Athena("wrong");
		m_screen = Robolectric.buildActivity(SettingsAthena.class).setup().get();
		answerPrompt("12345");
		assertTrue(rowsShow("guest"));
	}

	@Test
	public void athenaAddChangeAndDeleteEachShowTheGatewaysList() throws Exception
	{
		m_screen = Robolectric.buildActivity(SettingsAthena.class).setup().get();
		assertTrue(rowsShow("guest"));

		// btnAdd only records an Intent for SettingsAthenaUser; openUser builds that screen from
		// it.
		m_screen.findViewById(R.id.btnAdd).performClick();
		Activity user = openUser();
		((EditText) user.findViewById(R.id.editText1)).setText("bob");
		((EditText) user.findViewById(R.id.editText3)).setText("pw1");
		save(user);
		assertTrue(rowsShow("guest", "bob"));
		// Both the table and AthenaServer's stored users must list guest and then bob.
		assertEquals(Arrays.asList("guest", "bob"), gatewayUsers());

		// Clicking the view with id 2001 opens the editor filled in with bob, as the next
		// assertion checks.
		m_screen.findViewById(2001).performClick();
		user = openUser();
		assertEquals("bob", ((EditText) user.findViewById(R.id.editText1)).getText().toString());
		((RadioButton) user.findViewById(R.id.radio1)).setChecked(true);
		save(user);
		assertTrue(rowsShow("guest", "bob"));
		assertEquals("2", UEServer.text(AthenaServer.users().get(1), "Role"));

		// The view with id 3001 asks for a delete confirmation before anything is removed.
		m_screen.findViewById(3001).performClick();
		assertTrue(dialogShows(R.string.lblDeleteWarningMessage));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(rowsShow("guest"));
		assertEquals(Arrays.asList("guest"), gatewayUsers());
	}

	@Test
	public void athenaAdminPasswordOptionIsOfferedAndARefusedChangeIsNotKept() throws Exception
	{
		m_screen = Robolectric.buildActivity(SettingsAthena.class).setup().get();
		assertTrue(rowsShow("guest"));
		CheckBox admin = (CheckBox) m_screen.findViewById(R.id.chk_Admin);
		assertTrue(admin.isEnabled());
		admin.performClick();
		((EditText) m_screen.findViewById(R.id.txt_newAdmPwd)).setText("gate9");
		((EditText) m_screen.findViewById(R.id.txt_admPwdConfirm)).setText("gate9");
		AthenaServer.reset(); // the gateway restarts: the screen's session is gone, so it refuses
		m_screen.findViewById(R.id.btn_OK).performClick();
		// A refused change shows lblUpdateFailed as a toast, and the stored Athena password stays
		// empty instead of becoming gate9.
		assertEquals(m_screen.getString(R.string.lblUpdateFailed), ShadowToast.getTextOfLatestToast());
		assertEquals("", SharedPreferencesCredentialStore.getInstance(
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())).getPassword_Athena());
	}

	@Test
	public void athenaUserNameMustBeGivenPlainAndNew() throws Exception
	{
		m_screen = Robolectric.buildActivity(SettingsAthena.class).setup().get();
		assertTrue(rowsShow("guest"));
		m_screen.findViewById(R.id.btnAdd).performClick();
		Activity user = openUser();
		EditText name = (EditText) user.findViewById(R.id.editText1);
		// Each pair holds a name to try and the resource name of the message expected: blank,
		// containing a dot, and already present.
		String[][] cases = {{"", "lblUserNameIsNaMseeage"}, {"bob.b", "lblUserNameContainSpecialCharacter"}, {"guest", "lblUserExistMseeage"}};
		for (String[] c : cases)
		{
			name.setText(c[0]);
			user.findViewById(R.id.btn_OK).performClick();
			// The string id is looked up by resource name; c[1] is the assertion's message, so a
			// failure names the case.
			assertTrue(c[1], dialogShows(user.getResources().getIdentifier(c[1], "string", user.getPackageName())));
		}
		// None of the refused names was added, and no SaveGWConfig request reached the gateway.
		assertEquals(Arrays.asList("guest"), gatewayUsers());
		assertTrue(AthenaServer.s_requests.stream().noneMatch(r -> r.contains("SaveGWConfig")));
	}

	private void openUserSettings() throws Exception
	{
		m_screen = Robolectric.buildActivity(SettingsUser.class).setup().get();
		assertTrue(userListShown());
	}

	/** The list shows admin and the loading spinner is gone (the Athena login is done). */
	private boolean userListShown() throws Exception
	{
		// Waits until admin is among the texts and no dialog is still showing.
		return TestSupport.waitFor(5000, () -> TestSupport.texts(m_screen).contains("admin")
			&& ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	private AlertDialog editAdmin()
	{
		ListView list = (ListView) m_screen.findViewById(R.id.list_user);
		// Row 0 is expected to be admin, which the next lines assert on the dialog's user field.
		list.performItemClick(null, 0, 0);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("admin", ((EditText) d.findViewById(R.id.edit_userid)).getText().toString());
		return d;
	}

	private void setPasswords(AlertDialog d, String pwd, String confirm)
	{
		((EditText) d.findViewById(R.id.edit_userpass)).setText(pwd);
		((EditText) d.findViewById(R.id.edit_userpass_confirm)).setText(confirm);
		// The positive button runs the checks; dialogShows reports what the screen decided.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private void answerPrompt(String pwd) throws Exception
	{
		// The prompt must be showing before its field is filled in.
		assertTrue(dialogShows(R.string.lblEnterAthenaPassword));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.edit_athena_password)).setText(pwd);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The SettingsAthenaUser screen that SettingsAthena started. */
	private Activity openUser()
	{
		// getNextStartedActivity takes the recorded Intent off the shadow's queue, so each started
		// screen can be opened only once.
		m_userIntent = shadowOf(m_screen).getNextStartedActivity();
		return Robolectric.buildActivity(SettingsAthenaUser.class, m_userIntent).setup().get();
	}

	/** Saves the user screen and hands its result back to SettingsAthena. */
	private void save(Activity user)
	{
		user.findViewById(R.id.btn_OK).performClick();
		assertTrue(user.isFinishing());
		// Result code 10 is what SettingsAthenaUser sets on a save; it is passed on to
		// SettingsAthena with an empty Intent.
		assertEquals(10, shadowOf(user).getResultCode());
		shadowOf(m_screen).receiveResult(m_userIntent, 10, new Intent());
	}

	private boolean rowsShow(String... names) throws Exception
	{
		// The first cell of each row holds the user name; the names must equal the expected ones
		// in order.
		TableLayout table = (TableLayout) m_screen.findViewById(R.id.dictTable);
		return TestSupport.waitFor(5000, () ->
		{
			List<String> rows = new ArrayList<String>();
			for (int i = 0; i < table.getChildCount(); i++)
				rows.add(((TextView) ((TableRow) table.getChildAt(i)).getChildAt(0)).getText().toString());
			return rows.equals(Arrays.asList(names));
		});
	}

	private List<String> gatewayUsers()
	{
		List<String> names = new ArrayList<String>();
		// Takes the Name of each user AthenaServer holds, in stored order.
		for (Element u : AthenaServer.users())
			names.add(UEServer.text(u, "Name"));
		return names;
	}

	private boolean dialogShows(int msg) throws Exception
	{
		String want = m_screen.getString(msg);
		return TestSupport.waitFor(5000, () ->
		{
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// Only a dialog that is still showing and carries exactly the wanted message counts.
			return d != null && d.isShowing() && want.equals(String.valueOf(shadowOf(d).getMessage()));
		});
	}
}
