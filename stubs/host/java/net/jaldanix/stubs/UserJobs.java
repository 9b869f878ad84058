// Part of the UE server stand-in (see UEServer): the user jobs over the site file's <Users> section.
// LoadUserList gives one <User> record per user (admin first); UpdateUser changes a user's record;
// DispatchMessage 409 (user data changed) is acknowledged; 516 sets the admin password (plain
// <NewPwd>) that Login checks, when the sender authenticates with the current one.
package net.jaldanix.stubs;

import org.w3c.dom.Element;

import java.util.List;

public class UserJobs
{
	public static void register()
	{
		UEServer.job("LoadUserList", (inner, msg) ->
		{
			StringBuilder sb = new StringBuilder();
			List<Element> users = UEServer.children(UEServer.section("Users"), "User");
			users.sort((a, b) -> Boolean.compare(!isAdmin(a), !isAdmin(b)));
			for (Element u : users)
			{
				sb.append("<User>");
				for (String f : new String[] {"OID", "UserID", "FullName", "Pwd", "Email", "StartTime", "EndTime", "GroupID"})
				{
					String value = f.equals("Pwd") ? ShadowLibUniTask.md5(UEServer.text(u, "Password")) : UEServer.text(u, f);
					sb.append('<').append(f).append('>').append(UEServer.escape(value)).append("</").append(f).append('>');
				}
				sb.append("</User>");
			}
			return UEServer.reply(sb.toString());
		});
		UEServer.job("LoadUserDevice", (inner, msg) ->
		{
			Element u = byOid(UEServer.text(inner, "UserOID"));
			if (u == null)
				return UEServer.error("1004", "No such user");
			String devices = UEServer.text(u, "UserDevice");
			return devices.isEmpty() ? UEServer.reply("") : devices;
		});
		UEServer.job("UpdateUser", (inner, msg) ->
		{
			Element u = byOid(UEServer.text(inner, "OID"));
			if (u == null)
				return UEServer.error("1004", "No such user");
			String userId = UEServer.text(inner, "UserID");
			Element other = LoginJobs.user(userId);
			if (userId.isEmpty() || (other != null && other != u))
				return UEServer.error("1005", "Invalid user ID");
			for (String f : new String[] {"UserID", "FullName", "Email", "StartTime", "EndTime", "GroupID", "UserDevice"})
				UEServer.set(u, f, UEServer.text(inner, f));
			return UEServer.reply("<RowAffects>1</RowAffects>");
		});
		UEServer.dispatch("409", (inner, msg) -> UEServer.reply(""));
		UEServer.dispatch("516", (inner, msg) ->
		{
			Element admin = LoginJobs.user("admin");
			Element sender = LoginJobs.user(UEServer.text(msg, "AuthUser"));
			if (sender != admin || !UEServer.text(admin, "Password").equals(UEServer.text(msg, "AuthPass")))
				return UEServer.error("1003", "Invalid user ID or password");
			if (UEServer.text(msg, "NewPwd").isEmpty())
				return UEServer.error("1006", "The password cannot be blank");
			UEServer.set(admin, "Password", UEServer.text(msg, "NewPwd"));
			return UEServer.reply("");
		});
	}

	private static boolean isAdmin(Element u)
	{
		return UEServer.text(u, "UserID").equalsIgnoreCase("admin");
	}

	private static Element byOid(String oid)
	{
		for (Element u : UEServer.children(UEServer.section("Users"), "User"))
			if (UEServer.text(u, "OID").equals(oid))
				return u;
		return null;
	}
}
