// Part of the UE server stand-in (see UEServer): the device jobs, over the <Devices> section of the site
// file. A camera is a <Device> with ServiceID V (its video channel is DeviceDetailOID); an I/O box is a
// <Device> with ServiceID I whose inputs and outputs are <IO> children. <Network> lists the cameras the
// searches find, <DeviceTypes> is the table LoadDeviceType reads.
package net.jaldanix.stubs;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.List;

public class DeviceJobs
{
	static final String[] VIDEO_FIELDS = { "AudioOn", "DetailXML", "DeviceAccount", "DeviceDetailOID", "DeviceKey",
		"DeviceLib", "DeviceModel", "DeviceName", "DeviceNode", "DeviceOID", "DevicePassword", "DevicePort", "NetworkIP",
		"NetworkPort", "OID", "ONVIF", "ParentDeviceKey", "Rotation", "SchdRecordMethod", "ServiceID", "StreamXML" };
	static final String[] DETAIL_FIELDS = { "ConnectType", "DHDeviceName", "DeviceAccount", "DeviceDetailOID", "DeviceKey",
		"DeviceLib", "DeviceName", "DeviceOID", "DevicePassword", "MacAddress", "NetworkIP", "NetworkPort",
		"ParentDeviceKey", "RoleName", "ServiceID" };
	static final String[] LINE_FIELDS = { "Mac", "IP", "Port", "ModelNumber", "ModelName", "ManufacturerName", "Firmware",
		"Description", "DeviceKey" };
	static final String[] TYPE_FIELDS = { "DeviceKey", "DeviceLib", "DeviceModel", "ServiceID", "NetworkPort", "RoleName",
		"ONVIF", "ConnectType", "DetailXML", "StreamXML" };
	static final String[] ADD_FIELDS = { "ServiceID", "NetworkIP", "NetworkPort", "DeviceAccount", "DevicePassword",
		"MacAddress", "DeviceKey", "DeviceLib", "DeviceName", "ConnectType", "RoleName", "ONVIF" };

	public static void register()
	{
		UEServer.job("LoadMaxCount", (inner, msg) -> UEServer.reply("<MaxVideo>" + own(devices(), "MaxVideo") + "</MaxVideo>"));
		UEServer.job("LoadVideo", (inner, msg) -> UEServer.reply(list("V", "Video")));
		UEServer.job("LoadDevice", (inner, msg) -> UEServer.reply(list(UEServer.text(inner, "ServiceID"), "Device")));
		UEServer.job("LoadDeviceDetail", (inner, msg) -> UEServer.reply(details()));
		UEServer.job("UpdateVideo", DeviceJobs::updateVideo);
		UEServer.job("DeleteVideo", (inner, msg) -> delete("DeviceDetailOID", UEServer.text(inner, "DeviceDetailOID")));
		UEServer.job("DeleteDevice", (inner, msg) -> delete("DeviceOID", UEServer.text(inner, "OID")));
		UEServer.job("AddDevice", DeviceJobs::addDevice);
		UEServer.job("LoadDeviceType", DeviceJobs::loadDeviceType);
		for (String search : new String[] { "Hercules", "HermesBox", "UPNP" })
			UEServer.job(search, (inner, msg) -> UEServer.reply(network(search)));
		UEServer.parameter("GetBasicInfo", DeviceJobs::getBasicInfo);
		for (String cmd : new String[] { "101", "102", "303", "321", "350" })
			UEServer.dispatch(cmd, (inner, msg) -> UEServer.reply(""));
	}

	static Element devices()
	{
		return UEServer.section("Devices");
	}

	/** The devices (cameras and boxes) of the site. */
	public static List<Element> all()
	{
		return UEServer.children(devices(), "Device");
	}

	/** Text of e's own child element name, "" when missing (not of its IO children). */
	public static String own(Element e, String name)
	{
		List<Element> l = UEServer.children(e, name);
		return l.isEmpty() ? "" : l.get(0).getTextContent();
	}

	/** The device whose field equals value, or null. */
	public static Element find(String field, String value)
	{
		for (Element d : all())
			if (own(d, field).equals(value))
				return d;
		return null;
	}

	static String field(String tag, String value)
	{
		return "<" + tag + ">" + UEServer.escape(value) + "</" + tag + ">";
	}

	static String list(String serviceId, String tag)
	{
		StringBuilder sb = new StringBuilder();
		for (Element d : all())
		{
			if (!own(d, "ServiceID").equals(serviceId))
				continue;
			sb.append('<').append(tag).append('>');
			for (String f : VIDEO_FIELDS)
				sb.append(field(f, own(d, f.equals("OID") ? "DeviceDetailOID" : f)));
			sb.append("</").append(tag).append('>');
		}
		return sb.toString();
	}

	static String details()
	{
		StringBuilder sb = new StringBuilder();
		for (Element d : all())
		{
			if (own(d, "ServiceID").equals("V"))
				sb.append(detail(d, null));
			for (Element io : UEServer.children(d, "IO"))
				sb.append(detail(d, io));
		}
		return sb.toString();
	}

	static String detail(Element d, Element io)
	{
		StringBuilder sb = new StringBuilder("<Device>");
		for (String f : DETAIL_FIELDS)
		{
			String v = own(d, f);
			if (f.equals("DHDeviceName"))
				v = own(d, "DeviceName");
			else if (io != null && f.equals("ParentDeviceKey"))
				v = own(d, "DeviceKey");
			else if (io != null && !own(io, f).equals(""))
				v = own(io, f);
			sb.append(field(f, v));
		}
		return sb.append("</Device>").toString();
	}

	static String updateVideo(Element inner, Element msg)
	{
		String oid = UEServer.text(inner, "OID");
		Element d = find("DeviceDetailOID", oid);
		if (d == null)
			return UEServer.error("1001", "No video " + oid);
		UEServer.set(d, "DeviceName", UEServer.text(inner, "DeviceName"));
		UEServer.set(d, "SchdRecordMethod", UEServer.text(inner, "SchdRecordMethod"));
		String stream = UEServer.text(inner, "StreamXML");
		if (!stream.equals(""))
			UEServer.set(d, "StreamXML", stream);
		return UEServer.reply("<RowAffects>1</RowAffects>");
	}

	static String delete(String field, String value)
	{
		Element d = find(field, value);
		if (d == null)
			return UEServer.error("1001", "No device " + value);
		devices().removeChild(d);
		return UEServer.reply("<RowAffects>1</RowAffects>");
	}

	/** Adds every <Device> of the request; refuses a device already at that address. */
	static String addDevice(Element inner, Element msg)
	{
		StringBuilder sb = new StringBuilder();
		for (Element in : UEServer.children(inner, "Device"))
		{
			String ip = UEServer.text(in, "NetworkIP");
			String port = UEServer.text(in, "NetworkPort");
			if (ip.equals("") || port.equals("") || UEServer.text(in, "DeviceName").equals(""))
				return UEServer.error("1002", "Missing address or name");
			for (Element d : all())
				if (own(d, "NetworkIP").equals(ip) && own(d, "NetworkPort").equals(port))
					return UEServer.error("1003", "A device is already at " + ip + ":" + port);
			String serviceId = UEServer.text(in, "ServiceID");
			if (serviceId.equals("V") && count("V") >= Integer.parseInt(own(devices(), "MaxVideo")))
				return UEServer.error("1004", "No more cameras");
			int oid = nextOid();
			Element d = UEServer.site.createElement("Device");
			devices().insertBefore(d, UEServer.children(devices(), "Network").get(0));
			UEServer.set(d, "DeviceOID", String.valueOf(oid));
			UEServer.set(d, "DeviceDetailOID", String.valueOf(serviceId.equals("V") ? oid + 1 : oid));
			for (String f : ADD_FIELDS)
				UEServer.set(d, f, UEServer.text(in, f));
			Element type = type(null, UEServer.text(in, "DeviceKey"));
			UEServer.set(d, "ParentDeviceKey", UEServer.text(in, "DeviceKey"));
			UEServer.set(d, "DeviceModel", type == null ? "" : own(type, "DeviceModel"));
			UEServer.set(d, "DeviceNode", "1");
			UEServer.set(d, "DevicePort", "1");
			UEServer.set(d, "AudioOn", "N");
			UEServer.set(d, "Rotation", "0");
			UEServer.set(d, "SchdRecordMethod", "0");
			UEServer.set(d, "DetailXML", type == null ? "" : own(type, "DetailXML"));
			UEServer.set(d, "StreamXML", xmlText(in, "StreamXML"));
			if (serviceId.equals("I"))
			{
				String[][] ios = { { "DI1", "201", "2", "1" }, { "DI2", "201", "2", "2" }, { "DO1", "203", "3", "1" }, { "DO2", "203", "3", "2" } };
				for (int i = 0; i < ios.length; i++)
				{
					Element io = (Element) d.appendChild(UEServer.site.createElement("IO"));
					UEServer.set(io, "DeviceDetailOID", String.valueOf(oid + 1 + i));
					UEServer.set(io, "DeviceName", ios[i][0]);
					UEServer.set(io, "DeviceKey", ios[i][1]);
					UEServer.set(io, "DevicePort", ios[i][2]);
					UEServer.set(io, "DeviceNode", ios[i][3]);
				}
			}
			sb.append("<DeviceOID>").append(oid).append("</DeviceOID>");
		}
		if (sb.length() == 0)
			return UEServer.error("1002", "No device");
		return UEServer.reply(sb.toString());
	}

	static int count(String serviceId)
	{
		int n = 0;
		for (Element d : all())
			if (own(d, "ServiceID").equals(serviceId))
				n++;
		return n;
	}

	/** The next free OID above every DeviceOID and DeviceDetailOID, leaving room for a box's IO. */
	static int nextOid()
	{
		int max = 0;
		for (Element d : all())
		{
			max = Math.max(max, Integer.parseInt(own(d, "DeviceDetailOID")));
			max = Math.max(max, Integer.parseInt(own(d, "DeviceOID")));
			for (Element io : UEServer.children(d, "IO"))
				max = Math.max(max, Integer.parseInt(own(io, "DeviceDetailOID")));
		}
		return max + 10 - max % 10;
	}

	/** A StreamXML field: its text, or its child elements written out (the search path sends them raw). */
	static String xmlText(Element e, String name)
	{
		List<Element> l = UEServer.children(e, name);
		if (l.isEmpty())
			return "";
		return write(l.get(0), false);
	}

	static String write(Node n, boolean tag)
	{
		StringBuilder sb = new StringBuilder();
		if (tag)
			sb.append('<').append(n.getNodeName()).append('>');
		for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
			sb.append(c instanceof Element ? write(c, true) : c.getTextContent());
		if (tag)
			sb.append("</").append(n.getNodeName()).append('>');
		return sb.toString();
	}

	/** The device type of that model (any model when null) and key, or null. */
	static Element type(String model, String key)
	{
		for (Element t : UEServer.children(UEServer.children(devices(), "DeviceTypes").get(0), "TblDeviceType"))
			if ((model == null || own(t, "DeviceModel").equals(model)) && own(t, "DeviceKey").equals(key))
				return t;
		return null;
	}

	static String loadDeviceType(Element inner, Element msg)
	{
		Element t = type(UEServer.text(inner, "DeviceModel"), UEServer.text(inner, "DeviceKey"));
		if (t == null)
			t = type(null, UEServer.text(inner, "DeviceKey"));
		if (t == null)
			return UEServer.reply("");
		return UEServer.reply(UEServer.record("TblDeviceType", t, TYPE_FIELDS));
	}

	static String network(String search)
	{
		StringBuilder sb = new StringBuilder();
		for (Element line : UEServer.children(UEServer.children(devices(), "Network").get(0), "Line"))
			if (own(line, "Search").equals(search))
				sb.append(UEServer.record("Line", line, LINE_FIELDS));
		return sb.toString();
	}

	static String getBasicInfo(Element inner, Element msg)
	{
		String ip = UEServer.text(inner, "NetworkIP");
		String port = UEServer.text(inner, "NetworkPort");
		for (Element line : UEServer.children(UEServer.children(devices(), "Network").get(0), "Line"))
			if (own(line, "IP").equals(ip) && own(line, "Port").equals(port))
				return UEServer.reply("<MAC>" + own(line, "Mac").replace(":", "") + "</MAC>");
		for (Element d : all())
			if (own(d, "NetworkIP").equals(ip) && own(d, "NetworkPort").equals(port))
				return UEServer.reply("<MAC>" + own(d, "MacAddress") + "</MAC>");
		return UEServer.error("1005", "No camera at " + ip + ":" + port);
	}
}
