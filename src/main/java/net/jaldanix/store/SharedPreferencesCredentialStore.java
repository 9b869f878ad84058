/*
 * Reads and writes account values for two services in the SharedPreferences passed to getInstance,
 * one fixed key per value. Each value is a string except the registration flag, which is a
 * boolean. Every getter returns "" or false for a key never written, and every setter goes through
 * commit, which writes synchronously before returning. getInstance creates a new wrapper on each
 * call, so instances share state only through the preferences object they wrap.
 */
package net.jaldanix.store;

import android.content.SharedPreferences;

/**
 * Account values of the Hermes DDS cloud and the Athena gateway, kept in the SharedPreferences
 * given to getInstance.
 */
public class SharedPreferencesCredentialStore
{
	/**
	 * These key strings are what sits on the device; renaming one leaves the values saved under
	 * the old key unread.
	 */
	private static final String ACCOUNT = "hermes_account";
	private static final String PASSWORD = "hermes_password";
	private static final String MD5_PASSWORD = "hermes_md5_password";
	private static final String NICK_NAME = "hermes_nick_name";
	private static final String DEVICE_ID = "hermes_device_id";
	private static final String DEVICE_NAME = "hermes_device_name";
	private static final String REGISTER_CODE = "hermes_register_code";
	private static final String REGISTER_SUCCESS = "hermes_register_success";
	private static final String PASSWORD_ATHENA = "athena_password";
	private static final String DEVICE_ATHENA = "athena_device";
	private static final String CLIENT_IP = "client_ip";

	private SharedPreferences m_prefs;

	private SharedPreferencesCredentialStore(SharedPreferences prefs)
	{
		m_prefs = prefs;
	}

	/**
	 * Each call wraps prefs in a new object that holds no state of its own.
	 */
	public static SharedPreferencesCredentialStore getInstance(SharedPreferences prefs)
	{
		return new SharedPreferencesCredentialStore(prefs);
	}

	private String read(String key)
	{
		// A key that was never written reads as the empty string rather than null.
		return m_prefs.getString(key, "");
	}

	private void write(String key, String value)
	{
		// commit blocks until the edit is written, so a read right after a setter sees the new
		// value.
		m_prefs.edit().putString(key, value).commit();
	}

	public String getAccount()
	{
		return read(ACCOUNT);
	}

	public void setAccount(String account)
	{
		write(ACCOUNT, account);
	}

	public String getPassword()
	{
		return read(PASSWORD);
	}

	public void setPassword(String password)
	{
		write(PASSWORD, password);
	}

	public String getMD5Password()
	{
		return read(MD5_PASSWORD);
	}

	public void setMD5Password(String md5Password)
	{
		write(MD5_PASSWORD, md5Password);
	}

	public void setNickName(String nickName)
	{
		write(NICK_NAME, nickName);
	}

	public String getDeviceId()
	{
		return read(DEVICE_ID);
	}

	public void setDeviceId(String deviceId)
	{
		write(DEVICE_ID, deviceId);
	}

	/**
	 * Returns the value stored by setDeviceName.
	 */
	public String getDevice()
	{
		return read(DEVICE_NAME);
	}

	public void setDeviceName(String deviceName)
	{
		write(DEVICE_NAME, deviceName);
	}

	public String getRegisterCode()
	{
		return read(REGISTER_CODE);
	}

	public void setRegisterCode(String registerCode)
	{
		write(REGISTER_CODE, registerCode);
	}

	public boolean getRegisterSuccess()
	{
		// Reads false until setRegisterSuccess has stored true.
		return m_prefs.getBoolean(REGISTER_SUCCESS, false);
	}

	public void setRegisterSuccess(boolean success)
	{
		m_prefs.edit().putBoolean(REGISTER_SUCCESS, success).commit();
	}

	public String getPassword_Athena()
	{
		return read(PASSWORD_ATHENA);
	}

	public void setPassword_Athena(String password)
	{
		write(PASSWORD_ATHENA, password);
	}

	public String getDevice_Athena()
	{
		return read(DEVICE_ATHENA);
	}

	public void setDevice_Athena(String device)
	{
		write(DEVICE_ATHENA, device);
	}

	public void setclientIp(String ip)
	{
		write(CLIENT_IP, ip);
	}
}
