/*
 * Drives the Hermes DDS setup wizard and settings screen under Robolectric against
 * HermesWebService, AthenaServer and UEServer. Accounts are made directly through WebServicesApi
 * calls after the credential store has been filled, so a test can start from no account, a
 * registered one, or an activated one with or without a device. Wizard tests walk the pages with
 * btn_next and check which page or error label is visible. Settings tests fill fields, press
 * search or OK, and read the message of the next dialog that is not the progress spinner.
 */
package net.jaldanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import net.jaldanix.IPSTools.R;
import net.jaldanix.IPSTools.SettingsHermesDDS;
import net.jaldanix.IPSTools.SettingsWizardHermesDDS;
import net.jaldanix.IPSTools.athena_Setting;
import net.jaldanix.SDK.Common;
import net.jaldanix.WebServices.ErrorMapping;
import net.jaldanix.WebServices.WebServicesApi;
import net.jaldanix.store.SharedPreferencesCredentialStore;
import net.jaldanix.stubs.AthenaServer;
import net.jaldanix.stubs.HermesWebService;
import net.jaldanix.stubs.UEServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class HermesTest
{
	/**
	 * The account address most tests register.
	 */
	private static final String MAIL = "ann@example.com";

	@Before
	public void setUp() throws Exception
	{
		// Each test starts logged in through TestSupport.
		TestSupport.logIn();
	}

	@Test
	public void wizardRegistersANewAccountThatTheSettingsShow() throws Exception
	{
		Activity w = Robolectric.buildActivity(SettingsWizardHermesDDS.class).setup().get();
		w.findViewById(R.id.btn_next).performClick();
		// A malformed address keeps the wizard on its page with lblCheckEmailFailed shown.
		type(w, R.id.txtMail, "ann");
		w.findViewById(R.id.btn_next).performClick();
		assertShown(w, R.id.lblCheckEmailFailed);
		type(w, R.id.txtMail, MAIL);
		w.findViewById(R.id.btn_next).performClick();
		// A new address leads to the password page wiz_s_h4.
		waitShown(w, R.id.wiz_s_h4);
		type(w, R.id.txtHermesPassword1, "secret1");
		type(w, R.id.txtHermesPassword2, "secret2");
		w.findViewById(R.id.btn_next).performClick();
		assertShown(w, R.id.lblPasswordNotMatch);
		type(w, R.id.txtHermesPassword2, "secret1");
		w.findViewById(R.id.btn_next).performClick();
		waitShown(w, R.id.wiz_s_h3);
		// The code the service issued for MAIL; that code with "1" appended has to fail.
		String code = HermesWebService.registerCode(MAIL);
		type(w, R.id.txtVerificationCode, code + "1");
		w.findViewById(R.id.btn_next).performClick();
		assertShown(w, R.id.lblVerificationFailed);
		type(w, R.id.txtVerificationCode, code);
		w.findViewById(R.id.btn_next).performClick();
		String done = w.getString(R.string.lbl_wh_7b);
		// Finished once the last page shows lbl_wh_7b.
		assertTrue(TestSupport.waitFor(10000, () -> ((TextView) w.findViewById(R.id.wiz_h7_1)).getText().toString().equals(done)));

		// The settings now show the account enabled, with device UE_1 and file name AFSS_1.
		Activity s = openSettings();
		assertTrue(((CheckBox) s.findViewById(R.id.chk_EnableDDS)).isChecked());
		assertEquals(MAIL, text(s, R.id.txt_DDSID));
		assertEquals("UE_1", text(s, R.id.txt_DDSName));
		assertEquals("AFSS_1", text(s, R.id.txt_DDSFileName));
	}

	@Test
	public void wizardActivatesAnExistingAccount() throws Exception
	{
		Activity w = activateExisting();
		String done = w.getString(R.string.lbl_wh_7b);
		assertTrue(TestSupport.waitFor(10000, () -> text(w, R.id.wiz_h7_1).equals(done)));
	}

	@Test
	public void wizardEndsWhenTheServiceSendsNoCode() throws Exception
	{
		// MAIL is registered with secret1, so with secret2 no code comes and the wizard goes
		// straight to its end.
		Activity w = existingAccountWith("secret2");
		waitShown(w, R.id.wiz_s_complete);
		assertEquals(View.GONE, w.findViewById(R.id.wiz_s_h3).getVisibility());
	}

	@Test
	public void wizardAsksForTheGatewayPasswordThatItRefused() throws Exception
	{
		athena_Setting gateway = new athena_Setting();
		gateway.InitSDK();
		// Login returns 0 here.
		assertEquals(0, gateway.Login("127.0.0.1", 8016, "Admin", "12345"));
		// Changes the gateway's admin password to the MD5 of "gate9", so the wizard's later save
		// is refused until that password is entered.
		gateway.SubmitRequest("SaveAdminPwd", "<UniMSG><Command>SaveAdminPwd</Command><Config><Admin>"
			+ Common.m_pSDK.m_pTask.TASKEncodeMD5("gate9") + "</Admin></Config></UniMSG>");
		Activity w = activateExisting();
		AlertDialog prompt = waitDialog(null);
		assertEquals(w.getString(R.string.lblEnterAthenaPassword), message(prompt));
		// The failure text is shown while the password prompt is still up.
		assertTrue(TestSupport.waitFor(5000, () -> text(w, R.id.wiz_h7_1)
			.equals("The Hermes DDS setup failed. The Athena gateway setting could not be saved.")));
		((EditText) prompt.findViewById(R.id.edit_athena_password)).setText("gate9");
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// With the right password entered, the gateway stores MAIL as its Account.
		assertTrue(TestSupport.waitFor(5000, () -> MAIL.equals(UEServer.text(AthenaServer.athena, "Account"))));
	}

	/** The wizard on an account that is registered but not yet activated, up to its last step. */
	private Activity activateExisting() throws Exception
	{
		Activity w = existingAccountWith("secret1");
		waitShown(w, R.id.wiz_s_h3);
		type(w, R.id.txtVerificationCode, HermesWebService.registerCode(MAIL));
		w.findViewById(R.id.btn_next).performClick();
		return w;
	}

	/** The wizard on the registered, not yet activated account MAIL (password secret1), once password is typed. */
	private Activity existingAccountWith(String password) throws Exception
	{
		// Registers MAIL with secret1, whatever password is typed later.
		registered(MAIL, "secret1");
		Activity w = Robolectric.buildActivity(SettingsWizardHermesDDS.class).setup().get();
		w.findViewById(R.id.btn_next).performClick();
		type(w, R.id.txtMail, MAIL);
		w.findViewById(R.id.btn_next).performClick();
		waitShown(w, R.id.wiz_s_h5);
		// The address typed earlier is carried over to the existing-account page.
		assertEquals(MAIL, text(w, R.id.txtMail1));
		type(w, R.id.txtHermesPassword, password);
		w.findViewById(R.id.btn_next).performClick();
		return w;
	}

	@Test
	public void bypassEndsTheWizard() throws Exception
	{
		Activity w = Robolectric.buildActivity(SettingsWizardHermesDDS.class).setup().get();
		w.findViewById(R.id.btn_next).performClick();
		// btn_Other skips the setup and ends on lbl_wh_7c.
		w.findViewById(R.id.btn_Other).performClick();
		assertEquals(w.getString(R.string.lbl_wh_7c), text(w, R.id.wiz_h7_1));
	}

	@Test
	public void settingsFindTheDeviceCommitAndShowTheNewValues() throws Exception
	{
		// An activated account with a device, so the device search has a result.
		account(MAIL, "secret1", true);
		Activity s = openSettings();
		((CheckBox) s.findViewById(R.id.chk_EnableDDS)).setChecked(true);
		type(s, R.id.txt_DDSID, MAIL);
		type(s, R.id.txt_DDSPwd, "secret1");
		s.findViewById(R.id.btn_HDDSDevicesSearch).performClick();
		// null means any shown dialog other than the spinner counts.
		AlertDialog pick = waitDialog(null);
		assertEquals("UE_1", shadowOf(pick).getItems()[0].toString());
		// Picking the item fills txt_DDSName.
		shadowOf(pick).clickOnItem(0);
		assertEquals("UE_1", text(s, R.id.txt_DDSName));
		type(s, R.id.txt_DDSFileName, "Files_2");
		s.findViewById(R.id.btn_OK).performClick();
		// Waits for a dialog other than the device picker.
		assertEquals(s.getString(R.string.lblUpdateSuccess), message(waitDialog(pick)));

		s = openSettings();
		assertTrue(((CheckBox) s.findViewById(R.id.chk_EnableDDS)).isChecked());
		assertEquals(MAIL, text(s, R.id.txt_DDSID));
		assertEquals("Files_2", text(s, R.id.txt_DDSFileName));

		((CheckBox) s.findViewById(R.id.chk_EnableDDS)).setChecked(false);
		// Kept so the wait below skips the earlier success dialog.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		s.findViewById(R.id.btn_OK).performClick();
		assertEquals(s.getString(R.string.lblUpdateSuccess), message(waitDialog(before)));
		// The disable goes out as an escaped Enabled element with N inside the request text.
		assertTrue(String.join("\n", UEServer.s_requests).contains("&lt;Enabled&gt;N&lt;/Enabled&gt;"));
		assertFalse(((CheckBox) openSettings().findViewById(R.id.chk_EnableDDS)).isChecked());
	}

	@Test
	public void aRefusedGatewaySaveAfterAGoodOneShowsUpdateFailed() throws Exception
	{
		Activity s = openSettings();
		s.findViewById(R.id.btn_OK).performClick();
		AlertDialog done = waitDialog(null);
		assertEquals(s.getString(R.string.lblUpdateSuccess), message(done));
		AthenaServer.reset(); // the gateway restarts: the screen's session is gone, so it refuses the save
		s.findViewById(R.id.btn_OK).performClick();
		assertEquals(s.getString(R.string.lblUpdateFailed), message(waitDialog(done)));
	}

	@Test
	public void settingsCanBeLeftAgainBeforeTheirLoadingEnds() throws Exception
	{
		ActivityController<SettingsHermesDDS> screen = Robolectric.buildActivity(SettingsHermesDDS.class).setup();
		AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(TestSupport.waitFor(10000, () -> !loading.isShowing()));
		// Leaves the screen once its first load has finished.
		screen.pause().stop();
		synchronized (UEServer.class) // holds the UE server's answers until the screen is left again
		{
			// The second visit starts and is left again while the UEServer.class lock is held.
			screen.restart().start().resume().pause().stop();
		}
		// One GetGWType request from each visit.
		assertTrue(TestSupport.waitFor(10000, () -> AthenaServer.s_requests.stream().filter(r -> r.contains("GetGWType")).count() == 2));
	}

	@Test
	public void deviceSearchTellsWhyNothingIsFound() throws Exception
	{
		// An activated account without a device, so the search finds none.
		account(MAIL, "secret1", false);
		Activity s = openSettings();
		((CheckBox) s.findViewById(R.id.chk_EnableDDS)).setChecked(true);
		type(s, R.id.txt_DDSID, MAIL);
		type(s, R.id.txt_DDSPwd, "secret1");
		s.findViewById(R.id.btn_HDDSDevicesSearch).performClick();
		AlertDialog d = waitDialog(null);
		assertEquals(s.getString(R.string.lblnoDeviceExist), message(d));

		type(s, R.id.txt_DDSPwd, "wrong");
		s.findViewById(R.id.btn_HDDSDevicesSearch).performClick();
		d = waitDialog(d);
		// A wrong password shows the mapped text for W00002, not the raw code.
		assertEquals(ErrorMapping.getErrorCodeString(s, "W00002"), message(d));
		assertFalse(message(d).equals("W00002"));

		type(s, R.id.txt_DDSID, "bob@example.com");
		s.findViewById(R.id.btn_HDDSDevicesSearch).performClick();
		// An unknown account gives the text for W00101.
		assertEquals(ErrorMapping.getErrorCodeString(s, "W00101"), message(waitDialog(d)));
	}

	@Test
	public void commitChecksTheFieldsFirst() throws Exception
	{
		Activity s = openSettings();
		((CheckBox) s.findViewById(R.id.chk_EnableDDS)).setChecked(true);
		// Each row holds the id, the password, the device name and the name of the expected string
		// resource.
		String[][] cases = {
			{ "", "pw", "UE_1", "lblDataHasBlank" },
			{ "ann", "pw", "UE_1", "lblEmailInvalid" },
			{ MAIL, "pw", "UE:1", "lblContainSpecialCharacter" },
			{ MAIL, "pw", "U1", "lblTextLengthInvalid" } };
		for (String[] c : cases)
		{
			type(s, R.id.txt_DDSID, c[0]);
			type(s, R.id.txt_DDSPwd, c[1]);
			type(s, R.id.txt_DDSName, c[2]);
			s.findViewById(R.id.btn_OK).performClick();
			// Looks the expected string resource up by its name.
			int id = s.getResources().getIdentifier(c[3], "string", s.getPackageName());
			// The latest dialog is read without waiting, so OK must show each message at once.
			assertEquals(s.getString(id), message(ShadowAlertDialog.getLatestAlertDialog()));
		}
	}

	/** An account registered through the web service, not yet activated. */
	private void registered(String mail, String pwd)
	{
		// Stores the address, the MD5 password and the device name in the default preferences
		// before the request.
		SharedPreferencesCredentialStore cs = SharedPreferencesCredentialStore
			.getInstance(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()));
		cs.setAccount(mail);
		cs.setMD5Password(Common.m_pSDK.m_pTask.TASKEncodeMD5(pwd));
		cs.setDeviceName("UE_1");
		// HDMemberAction is sent with no properties.
		new WebServicesApi(RuntimeEnvironment.getApplication(), "HDMemberAction").webServiceRequest(null);
	}

	/** An activated account made through the web service, with the UE device when asked. */
	private void account(String mail, String pwd, boolean withDevice)
	{
		registered(mail, pwd);
		HashMap<String, String> props = new HashMap<String, String>();
		// Activation uses the code issued for the address.
		props.put("code", HermesWebService.registerCode(mail));
		new WebServicesApi(RuntimeEnvironment.getApplication(), "HDMemberRegisterCodeUp").webServiceRequest(props);
		if (withDevice)
		{
			// The same props map, now also holding model_id, goes to HDDeviceAction.
			props.put("model_id", "5630637c10a6f8881b00002b");
			new WebServicesApi(RuntimeEnvironment.getApplication(), "HDDeviceAction").webServiceRequest(props);
		}
	}

	private Activity openSettings() throws Exception
	{
		Activity s = Robolectric.buildActivity(SettingsHermesDDS.class).setup().get();
		AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
		// The loading spinner has to be a ProgressDialog and close before the screen is used.
		assertTrue(loading instanceof ProgressDialog);
		assertTrue(TestSupport.waitFor(10000, () -> !loading.isShowing()));
		return s;
	}

	/** Waits for a shown dialog other than the spinner and than previous. */
	private AlertDialog waitDialog(AlertDialog previous) throws Exception
	{
		assertTrue(TestSupport.waitFor(10000, () ->
		{
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// Skips the previous dialog and any ProgressDialog.
			return d != null && d != previous && !(d instanceof ProgressDialog) && d.isShowing();
		}));
		// Reads the latest dialog again, which is the one the wait accepted unless another has
		// appeared since.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog d)
	{
		// String.valueOf turns a missing message into "null".
		return String.valueOf(shadowOf(d).getMessage());
	}

	private static void type(Activity a, int id, String value)
	{
		((EditText) a.findViewById(id)).setText(value);
	}

	private static String text(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void assertShown(Activity a, int id)
	{
		assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
	}

	private static void waitShown(Activity a, int id) throws Exception
	{
		// Polls until the view is visible, within the 10000 limit.
		assertTrue(TestSupport.waitFor(10000, () -> a.findViewById(id).getVisibility() == View.VISIBLE));
	}
}
