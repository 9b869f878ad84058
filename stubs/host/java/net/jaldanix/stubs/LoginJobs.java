// Part of the UE server stand-in (see UEServer): discovery and Login, over the site file's
// <Server> and <Users> sections.
package net.jaldanix.stubs;

import org.w3c.dom.Element;

public class LoginJobs
{
	public static void register()
	{
		UEServer.job("Login", new UEServer.Job()
		{
			@Override
			public String run(Element inner, Element msg)
			{
				Element user = user(UEServer.text(inner, "UserID"));
				if (user == null || !ShadowLibUniTask.md5(UEServer.text(user, "Password")).equals(UEServer.text(inner, "Pwd")))
					return UEServer.error("1003", "Invalid user ID or password");
				return UEServer.reply("<UserOID>" + UEServer.text(user, "OID") + "</UserOID>");
			}
		});
	}

	/** The site's user with that ID (case ignored), or null. */
	public static Element user(String userId)
	{
		for (Element u : UEServer.children(UEServer.section("Users"), "User"))
			if (UEServer.text(u, "UserID").equalsIgnoreCase(userId))
				return u;
		return null;
	}

	/** The reply to a discovery datagram, or null when it is not one. */
	public static synchronized String discovery(String request)
	{
		try
		{
			if (!UEServer.text(UEServer.parse(request), "MsgType").equals("DISCOVERY"))
				return null;
			Element server = UEServer.section("Server");
			return UEServer.reply("<MsgType>DISCOVERY</MsgType><IP>" + UEServer.HOST + "</IP><Port>" + UEServer.PORT + "</Port>"
				+ "<Name>" + UEServer.escape(UEServer.text(server, "Name")) + "</Name>"
				+ "<ProductType>" + UEServer.escape(UEServer.text(server, "ProductType")) + "</ProductType>"
				+ "<ModelName>" + UEServer.escape(UEServer.text(server, "ModelName")) + "</ModelName>");
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
