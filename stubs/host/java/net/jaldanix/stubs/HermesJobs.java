// Part of the UE server stand-in (see UEServer): the Hermes DDS jobs. The server's Hermes setting
// is the <Hermes> section of the site file: LoadHermesInfo reads it, UpdHermesInfo writes it and
// DispatchMessage 422 (Hermes setting changed) acknowledges the change.
package net.jaldanix.stubs;

import org.w3c.dom.Element;

public class HermesJobs
{
	private static final String[] FIELDS = { "RoleID", "RoleType", "RoleName", "Enabled", "ExternalPort", "EnableStatic", "Pwd" };

	public static void register()
	{
		UEServer.job("LoadHermesInfo", (inner, msg) -> UEServer.reply(UEServer.record("Hermes", UEServer.section("Hermes"), FIELDS)));
		UEServer.job("UpdHermesInfo", (inner, msg) ->
		{
			Element hermes = UEServer.section("Hermes");
			for (String f : FIELDS)
				if (inner.getElementsByTagName(f).getLength() > 0)
					UEServer.set(hermes, f, UEServer.text(inner, f));
			return UEServer.reply("<RowAffects>1</RowAffects>");
		});
		UEServer.dispatch("422", (inner, msg) -> UEServer.reply(""));
	}
}
