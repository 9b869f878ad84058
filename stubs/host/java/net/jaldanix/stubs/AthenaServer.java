// Stand-in for the Athena file-sharing gateway (file-sharing server software on the UE host: plain stand-in).
// HTTP on 127.0.0.1:8016, one <UniMSG><Command>...</Command>...</UniMSG> message per POST (what
// athena_libUniTask.Submit sends). Its state (admin password, OS type, share path, Hermes setting with the
// device name, file-sharing users) comes from the <Athena> section of stubs/site.xml and is changed by the
// app's own requests. Login with the admin password opens a session; every other command needs one.
package net.jaldanix.stubs;

import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

public class AthenaServer
{
	public static final int PORT = 8016;
	public static final String OK = "<UniMSG><Result>OK</Result></UniMSG>";

	/** The site file's <Athena> section, in memory. */
	public static Element athena;
	/** Every request received, newest last. */
	public static final List<String> s_requests = new ArrayList<String>();
	private static String s_adminMd5;
	private static final Set<String> s_sessions = new HashSet<String>();
	private static int s_nextSession;
	private static HttpServer s_http;

	/** Starts the gateway once; later calls only reload the site file. */
	public static synchronized void start() throws Exception
	{
		reset();
		if (s_http != null)
			return;
		s_http = UEServer.httpServer("AthenaServer", PORT);
		s_http.createContext("/", ex ->
		{
			String reply;
			try
			{
				reply = handle(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			}
			catch (Exception e)
			{
				reply = ng(e.toString());
			}
			UEServer.send(ex, 200, reply);
		});
		s_http.start();
	}

	/** Reloads the state from the site file; sessions end. */
	public static synchronized void reset() throws Exception
	{
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(UEServer.SITE_FILE);
		List<Element> l = UEServer.children(doc.getDocumentElement(), "Athena");
		athena = l.isEmpty() ? (Element) doc.getDocumentElement().appendChild(doc.createElement("Athena")) : l.get(0);
		s_adminMd5 = ShadowLibUniTask.md5(UEServer.text(athena, "AdminPassword"));
		for (Element u : users())
			set(u, "Pwd", ShadowLibUniTask.md5(UEServer.text(u, "Password")));
		s_sessions.clear();
		s_requests.clear();
	}

	/** Answers one message as the gateway does. */
	public static synchronized String handle(String body) throws Exception
	{
		s_requests.add(body);
		Element msg = UEServer.parse(body);
		String command = UEServer.text(msg, "Command");
		if (command.equals("Login"))
		{
			if (!UEServer.text(msg, "User").equalsIgnoreCase("Admin") || !UEServer.text(msg, "Pwd").equals(s_adminMd5))
				return ng("Invalid user or password");
			String session = String.valueOf(++s_nextSession);
			s_sessions.add(session);
			return "<UniMSG><Result>OK</Result><Session>" + session + "</Session></UniMSG>";
		}
		if (!s_sessions.contains(UEServer.text(msg, "Session")))
			return ng("Not logged in");
		if (command.equals("GetGWConfig"))
			return "<UniMSG><Result>OK</Result>" + config() + "</UniMSG>";
		if (command.equals("GetGWType"))
			return "<UniMSG><Result>OK</Result><OSType>" + UEServer.text(athena, "OSType") + "</OSType><SharePath>"
				+ UEServer.escape(UEServer.text(athena, "SharePath")) + "</SharePath></UniMSG>";
		if (command.equals("SaveGWConfig"))
			return saveUsers(msg);
		if (command.equals("SaveHermesSetting"))
		{
			Element hermes = hermes();
			for (String f : new String[] {"Enable", "Account", "Password", "DeviceName", "StaticPort"})
				set(hermes, f, UEServer.text(msg, f));
			return OK;
		}
		if (command.equals("SaveAdminPwd"))
		{
			String pwd = UEServer.text(msg, "Admin");
			if (!pwd.matches("[0-9a-f]{32}"))
				return ng("Invalid password");
			s_adminMd5 = pwd;
			return OK;
		}
		return ng("Unknown command " + command);
	}

	/** The gateway's config: the Hermes setting (with the device name) and the file-sharing users. */
	private static String config()
	{
		StringBuilder sb = new StringBuilder("<Config>");
		sb.append(UEServer.record("Hermes", hermes(), "Enable", "Account", "DeviceName", "StaticPort"));
		sb.append("<Users>");
		for (Element u : users())
			sb.append(UEServer.record("User", u, "Name", "SharePath", "Pwd", "Role"));
		return sb.append("</Users></Config>").toString();
	}

	private static String saveUsers(Element msg)
	{
		List<Element> sent = UEServer.children((Element) msg.getElementsByTagName("Users").item(0), "User");
		Set<String> names = new HashSet<String>();
		for (Element u : sent)
		{
			String name = UEServer.text(u, "Name");
			if (!name.matches("[A-Za-z0-9]+") || !names.add(name) || UEServer.text(u, "SharePath").isEmpty()
				|| !UEServer.text(u, "Role").matches("[012]"))
				return ng("Invalid user " + name);
		}
		Element list = section("Users");
		while (list.getFirstChild() != null)
			list.removeChild(list.getFirstChild());
		for (Element u : sent)
		{
			Element user = (Element) list.appendChild(athena.getOwnerDocument().createElement("User"));
			for (String f : new String[] {"Name", "SharePath", "Pwd", "Role"})
				set(user, f, UEServer.text(u, f));
		}
		return OK;
	}

	public static List<Element> users()
	{
		return UEServer.children(section("Users"), "User");
	}

	private static Element hermes()
	{
		return section("Hermes");
	}

	private static Element section(String name)
	{
		List<Element> l = UEServer.children(athena, name);
		return l.isEmpty() ? (Element) athena.appendChild(athena.getOwnerDocument().createElement(name)) : l.get(0);
	}

	private static void set(Element e, String name, String value)
	{
		List<Element> l = UEServer.children(e, name);
		Element c = l.isEmpty() ? (Element) e.appendChild(e.getOwnerDocument().createElement(name)) : l.get(0);
		c.setTextContent(value);
	}

	private static String ng(String description)
	{
		return "<UniMSG><Result>NG</Result><Description>" + UEServer.escape(description) + "</Description></UniMSG>";
	}
}
