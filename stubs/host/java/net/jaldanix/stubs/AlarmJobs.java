// Part of the UE server stand-in (see UEServer): the alarm jobs, over the <Alarms> section of the site
// file (<AlarmConfig> records; TriggerOID and RelateOID are DeviceDetailOIDs of the <Devices> section).
package net.jaldanix.stubs;

import org.w3c.dom.Element;

public class AlarmJobs
{
	static final String[] FIELDS = { "OID", "TriggerOID", "AlarmID", "AlarmType", "DeviceName", "ActionType", "ActionDesc",
		"RelateOID", "RelateDevice", "ExecutionTime", "ContentDesc", "AlarmContent", "ServiceID", "RelateActionType",
		"Severity", "DespFlag" };

	public static void register()
	{
		UEServer.job("LoadAlarmConfig", (inner, msg) -> load());
		UEServer.job("SaveAlarmConfig", AlarmJobs::save);
		UEServer.job("DeleteAlarmConfig", AlarmJobs::delete);
		UEServer.dispatch("305", (inner, msg) -> UEServer.reply(""));
	}

	static Element alarms()
	{
		return UEServer.section("Alarms");
	}

	static Element find(String oid)
	{
		for (Element a : UEServer.children(alarms(), "AlarmConfig"))
			if (UEServer.text(a, "OID").equals(oid))
				return a;
		return null;
	}

	static String load()
	{
		StringBuilder sb = new StringBuilder();
		for (Element a : UEServer.children(alarms(), "AlarmConfig"))
			sb.append(UEServer.record("AlarmConfig", a, FIELDS));
		return UEServer.reply(sb.toString());
	}

	/** The name of the device channel with that DeviceDetailOID, "" when there is none. */
	static String channelName(String detailOid)
	{
		for (Element d : DeviceJobs.all())
		{
			if (DeviceJobs.own(d, "DeviceDetailOID").equals(detailOid) && DeviceJobs.own(d, "ServiceID").equals("V"))
				return DeviceJobs.own(d, "DeviceName");
			for (Element io : UEServer.children(d, "IO"))
				if (DeviceJobs.own(io, "DeviceDetailOID").equals(detailOid))
					return DeviceJobs.own(io, "DeviceName");
		}
		return "";
	}

	/** Saves a new trigger (OID empty) or changes one; answers with its OID. */
	static String save(Element inner, Element msg)
	{
		String trigger = channelName(UEServer.text(inner, "TriggerOID"));
		if (trigger.equals("") || channelName(UEServer.text(inner, "RelateOID")).equals(""))
			return UEServer.error("1101", "Unknown trigger or target device");
		String oid = UEServer.text(inner, "OID");
		Element a = oid.equals("") ? null : find(oid);
		if (a == null)
		{
			a = (Element) alarms().appendChild(UEServer.site.createElement("AlarmConfig"));
			oid = String.valueOf(UEServer.nextId(UEServer.children(alarms(), "AlarmConfig"), "OID"));
		}
		for (String f : FIELDS)
			UEServer.set(a, f, UEServer.text(inner, f));
		UEServer.set(a, "OID", oid);
		UEServer.set(a, "DeviceName", trigger);
		return UEServer.reply("<OID>" + oid + "</OID>");
	}

	static String delete(Element inner, Element msg)
	{
		Element a = find(UEServer.text(inner, "OID"));
		if (a == null)
			return UEServer.error("1102", "No alarm " + UEServer.text(inner, "OID"));
		alarms().removeChild(a);
		return UEServer.reply("<RowAffects>1</RowAffects>");
	}
}
