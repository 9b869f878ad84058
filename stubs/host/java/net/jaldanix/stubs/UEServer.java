// Stand-in for the UE surveillance server (a server that commands cameras: plain stand-in).
// HTTP jobs on 127.0.0.1:8000 and UDP discovery on 9300. Its state is the DOM of the site file
// stubs/site.xml, loaded into memory and changed by the app's own requests. Each area of jobs
// registers its handlers (LoginJobs, DeviceJobs, ...); an unknown command gets an error reply.
package net.jaldanix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.File;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

public class UEServer
{
	public static final String HOST = "127.0.0.1";
	public static final int PORT = 8000;
	public static final int DISCOVERY_PORT = 9300;
	public static final File SITE_FILE = new File("stubs/site.xml");

	/** One job: gets the request's inner message (JobUniMsg, or the whole message) and the outer one. */
	public interface Job
	{
		String run(Element inner, Element msg) throws Exception;
	}

	private static final Map<String, Job> s_jobs = new HashMap<String, Job>();
	private static final Map<String, Job> s_dispatch = new HashMap<String, Job>();
	private static final Map<String, Job> s_parameters = new HashMap<String, Job>();
	/** Every request received, newest last (the outer message as text). */
	public static final List<String> s_requests = new ArrayList<String>();
	private static HttpServer s_http;
	private static DatagramSocket s_udp;
	public static Document site;

	/** Starts the server once; later calls only reload the site file. */
	public static synchronized void start() throws Exception
	{
		reset();
		if (s_http != null)
			return;
		s_http = httpServer("UEServer", PORT);
		LoginJobs.register();
		DeviceJobs.register();
		VideoJobs.register();
		RecordingJobs.register();
		RecordPathJobs.register();
		UserJobs.register();
		HermesJobs.register();
		AlarmJobs.register();
		WizardJobs.register();
		s_http.createContext("/", new HttpHandler()
		{
			@Override
			public void handle(HttpExchange ex)
			{
				try
				{
					String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
					send(ex, 200, UEServer.handle(body));
				}
				catch (Exception e)
				{
					send(ex, 500, error("500", e.toString()));
				}
			}
		});
		s_http.start();
		s_udp = udpSocket("UEServer.discovery", DISCOVERY_PORT);
		Thread t = new Thread(UEServer::discoveryLoop, "UEServer-discovery");
		t.setDaemon(true);
		t.start();
	}

	/**
	 * A server on 127.0.0.1:port. Each Robolectric sandbox loads the stand-ins anew, so one that an
	 * earlier sandbox started (kept under key in the JVM's properties) is stopped first.
	 */
	public static HttpServer httpServer(String key, int port) throws Exception
	{
		Object old = System.getProperties().get(key);
		if (old instanceof HttpServer)
			((HttpServer) old).stop(0);
		HttpServer server = HttpServer.create(new InetSocketAddress(HOST, port), 50);
		server.setExecutor(Executors.newCachedThreadPool());
		System.getProperties().put(key, server);
		return server;
	}

	/** A UDP socket on 0.0.0.0:port (to get loopback broadcasts), taken over as httpServer does. */
	public static DatagramSocket udpSocket(String key, int port) throws Exception
	{
		Object old = System.getProperties().get(key);
		if (old instanceof DatagramSocket)
			((DatagramSocket) old).close();
		DatagramSocket socket = new DatagramSocket(null);
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress("0.0.0.0", port));
		System.getProperties().put(key, socket);
		return socket;
	}

	/** Reloads the state from the site file. */
	public static synchronized void reset() throws Exception
	{
		site = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(SITE_FILE);
		s_requests.clear();
	}

	/** Adds an HTTP path beside the jobs (streams, recordings). */
	public static synchronized void addContext(String path, HttpHandler handler)
	{
		s_http.createContext(path, handler);
	}

	public static void job(String command, Job job)
	{
		s_jobs.put(command, job);
	}

	public static void dispatch(String cmdId, Job job)
	{
		s_dispatch.put(cmdId, job);
	}

	/** An ExecParameter command: the job gets the Parameter's inner message. */
	public static void parameter(String command, Job job)
	{
		s_parameters.put(command, job);
	}

	/** Answers one message as the server does. */
	public static synchronized String handle(String body) throws Exception
	{
		s_requests.add(body);
		Element msg = parse(body);
		String type = text(msg, "MsgType");
		if (type.equals("RunOnlineJob"))
		{
			String command = text(msg, "JobCommand");
			Job job = s_jobs.get(command);
			if (job == null)
				return error("404", "Unknown job " + command);
			String inner = text(msg, "JobUniMsg");
			return job.run(inner.trim().isEmpty() ? parse("<UniMSG/>") : parse(inner), msg);
		}
		if (type.equals("DispatchMessage"))
		{
			Job job = s_dispatch.get(text(msg, "CmdID"));
			if (job == null)
				return error("404", "Unknown CmdID " + text(msg, "CmdID"));
			return job.run(msg, msg);
		}
		if (type.equals("ExecParameter"))
		{
			Element inner = parse(text(msg, "Parameter"));
			Job job = s_parameters.get(text(inner, "Command"));
			if (job == null)
				return error("404", "Unknown command " + text(inner, "Command"));
			return job.run(inner, msg);
		}
		return error("404", "Unknown MsgType " + type);
	}

	private static void discoveryLoop()
	{
		byte[] buf = new byte[2048];
		while (true)
		{
			try
			{
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				s_udp.receive(p);
				String req = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
				String reply = LoginJobs.discovery(req);
				if (reply == null)
					continue;
				byte[] out = reply.getBytes(StandardCharsets.UTF_8);
				s_udp.send(new DatagramPacket(out, out.length, p.getAddress(), p.getPort()));
			}
			catch (Exception e)
			{
				if (s_udp.isClosed())
					return;
			}
		}
	}

	/** Sends reply as the response body, UTF-8. */
	public static void send(HttpExchange ex, int code, String reply)
	{
		try
		{
			byte[] out = reply.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(code, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		}
		catch (Exception e)
		{
			ex.close();
		}
	}

	// ---- helpers for the job areas ----

	public static Element parse(String xml) throws Exception
	{
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new InputSource(new StringReader(xml))).getDocumentElement();
	}

	/** Text of the first descendant element named name, "" when there is none. */
	public static String text(Element e, String name)
	{
		NodeList l = e.getElementsByTagName(name);
		return l.getLength() == 0 ? "" : l.item(0).getTextContent();
	}

	/** Child elements of e named name (direct children only). */
	public static List<Element> children(Element e, String name)
	{
		List<Element> list = new ArrayList<Element>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (name == null || n.getNodeName().equals(name)))
				list.add((Element) n);
		return list;
	}

	/** The site file's section (a direct child of its root), created when missing. */
	public static Element section(String name)
	{
		List<Element> l = children(site.getDocumentElement(), name);
		if (!l.isEmpty())
			return l.get(0);
		Element e = site.createElement(name);
		site.getDocumentElement().appendChild(e);
		return e;
	}

	/** Sets (or adds) the child element name of e to value. */
	public static void set(Element e, String name, String value)
	{
		List<Element> l = children(e, name);
		Element c = l.isEmpty() ? (Element) e.appendChild(site.createElement(name)) : l.get(0);
		c.setTextContent(value);
	}

	/** The next free number for the field of the records in a list. */
	public static int nextId(List<Element> records, String field)
	{
		int max = 0;
		for (Element r : records)
		{
			try
			{
				max = Math.max(max, Integer.parseInt(text(r, field)));
			}
			catch (NumberFormatException e)
			{
			}
		}
		return max + 1;
	}

	public static String escape(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** One record element with its fields, values escaped once. */
	public static String record(String tag, Element source, String... fields)
	{
		StringBuilder sb = new StringBuilder("<" + tag + ">");
		for (String f : fields)
			sb.append('<').append(f).append('>').append(escape(text(source, f))).append("</").append(f).append('>');
		return sb.append("</").append(tag).append('>').toString();
	}

	public static String reply(String content)
	{
		return "<UniMSG>" + content + "</UniMSG>";
	}

	public static String error(String msgno, String text)
	{
		return "<UniMSG msgtype=\"E\" msgno=\"" + msgno + "\">" + escape(text) + "</UniMSG>";
	}
}
