// Stand-in for the Hermes DDS web service (a sign-in service: plain stand-in). HTTP on
// 127.0.0.1:8090: POST /hermes/<action>, form fields (account, password = MD5, devicename, ...),
// JSON reply {"errorCode": ...}. Accounts, passwords, registration codes and devices live in
// memory; start() empties them. An unknown action gets E00002.
package net.jaldanix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HermesWebService
{
	public static final int PORT = 8090;
	public static final String PATH = "/hermes/";
	/** Device models the service knows, and the role type of their devices. */
	private static final Map<String, Integer> MODELS = new HashMap<String, Integer>();
	static
	{
		MODELS.put("5630637c10a6f8881b00002b", 2);
		MODELS.put("56306d2110a6f8781b0001be", 9);
	}

	private static class Device
	{
		String oid;
		int roleType;
		String name;
	}

	private static class Account
	{
		String password;
		boolean active;
		String code;
		List<Device> devices = new ArrayList<Device>();
	}

	private static final Map<String, Account> s_accounts = new HashMap<String, Account>();
	private static final SecureRandom s_random = new SecureRandom();
	private static HttpServer s_http;

	/** Starts the service once; every call empties its accounts. */
	public static synchronized void start() throws Exception
	{
		s_accounts.clear();
		if (s_http != null)
			return;
		s_http = UEServer.httpServer("HermesWebService", PORT);
		s_http.createContext(PATH, HermesWebService::serve);
		s_http.start();
	}

	/** The registration code last issued to the account (null when none). */
	public static synchronized String registerCode(String account)
	{
		Account a = s_accounts.get(account);
		return a == null ? null : a.code;
	}

	private static void serve(HttpExchange ex)
	{
		String reply;
		try
		{
			String action = ex.getRequestURI().getPath().substring(PATH.length());
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			reply = handle(action, form(body));
		}
		catch (Exception e)
		{
			reply = result("E00003");
		}
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		UEServer.send(ex, 200, reply);
	}

	private static Map<String, String> form(String body) throws Exception
	{
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : body.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return p;
	}

	static synchronized String handle(String action, Map<String, String> p)
	{
		String mail = p.getOrDefault("account", "");
		String pwd = p.getOrDefault("password", "");
		Account a = s_accounts.get(mail);
		switch (action)
		{
			case "HDInviteFriendList":
				if (a == null)
					return result("W00004");
				return result(a.active && a.password.equals(pwd) ? "I00005" : "W00002");
			case "HDMemberAction":
				if (a != null)
					return result("W00003");
				if (mail.isEmpty() || pwd.isEmpty())
					return result("W00001");
				a = new Account();
				a.password = pwd;
				a.code = newCode();
				s_accounts.put(mail, a);
				return result("I00003", "regCode", a.code);
			case "QueryUserInfo":
				if (a == null)
					return result("W00004");
				if (!a.password.equals(pwd))
					return result("W00002");
				if (p.getOrDefault("mail", "").equals("1"))
				{
					if (!a.active)
						a.code = newCode();
					return result("I00011", "regCode", a.code);
				}
				return result(a.active ? "I00011" : "W00002");
			case "HDMemberRegisterCodeUp":
				if (a == null)
					return result("W00004");
				if (!a.password.equals(pwd))
					return result("W00002");
				if (a.code == null || !a.code.equals(p.get("code")))
					return result("W00005");
				a.active = true;
				return result("I000103");
			case "HDDeviceAction":
			{
				String refused = refused(a, pwd);
				if (refused != null)
					return result(refused);
				Integer role = MODELS.get(p.getOrDefault("model_id", ""));
				String name = p.getOrDefault("devicename", "");
				if (role == null || name.isEmpty())
					return result("W00007");
				for (Device d : a.devices)
					if (d.roleType == role && d.name.equals(name))
						return result("W00006", "oid", d.oid);
				Device d = new Device();
				d.oid = String.format("%024x", s_random.nextLong() & Long.MAX_VALUE);
				d.roleType = role;
				d.name = name;
				a.devices.add(d);
				return result("I000052", "oid", d.oid);
			}
			case "HDQueryDeviceList":
			{
				String refused = refused(a, pwd);
				if (refused != null)
					return result(refused);
				StringBuilder sb = new StringBuilder("{\"errorCode\":\"I00012\",\"memberCount\":" + a.devices.size() + ",\"member\":[");
				for (int i = 0; i < a.devices.size(); i++)
				{
					Device d = a.devices.get(i);
					sb.append(i > 0 ? "," : "").append("{\"oid\":").append(quote(d.oid)).append(",\"roleType\":").append(d.roleType)
						.append(",\"roleName\":").append(quote(d.name)).append('}');
				}
				return sb.append("]}").toString();
			}
			default:
				return result("E00002");
		}
	}

	private static String refused(Account a, String pwd)
	{
		if (a == null)
			return "W00004";
		return a.active && a.password.equals(pwd) ? null : "W00002";
	}

	private static String newCode()
	{
		return String.format("%06d", s_random.nextInt(1000000));
	}

	private static String result(String code, String... fields)
	{
		StringBuilder sb = new StringBuilder("{\"errorCode\":" + quote(code));
		for (int i = 0; i + 1 < fields.length; i += 2)
			sb.append(',').append(quote(fields[i])).append(':').append(quote(fields[i + 1]));
		return sb.append('}').toString();
	}

	private static String quote(String s)
	{
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
