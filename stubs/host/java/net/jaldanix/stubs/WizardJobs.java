// Part of the UE server stand-in (see UEServer): the ExecParameter command EventScript that SaveAlarmConfig
// sends for a PIR trigger (PIRUpdate). It sets PIRMode on the device channel NodeKey of <Devices>.
package net.jaldanix.stubs;

import org.w3c.dom.Element;

public class WizardJobs
{
	public static void register()
	{
		UEServer.parameter("EventScript", WizardJobs::pirUpdate);
	}

	static String pirUpdate(Element inner, Element msg)
	{
		String node = UEServer.text(inner, "NodeKey");
		for (Element d : DeviceJobs.all())
		{
			if (DeviceJobs.own(d, "DeviceDetailOID").equals(node))
			{
				UEServer.set(d, "PIRMode", UEServer.text(inner, "PIRMode"));
				return UEServer.reply("");
			}
			for (Element io : UEServer.children(d, "IO"))
			{
				if (DeviceJobs.own(io, "DeviceDetailOID").equals(node))
				{
					UEServer.set(io, "PIRMode", UEServer.text(inner, "PIRMode"));
					return UEServer.reply("");
				}
			}
		}
		return UEServer.error("1201", "No device channel " + node);
	}
}
