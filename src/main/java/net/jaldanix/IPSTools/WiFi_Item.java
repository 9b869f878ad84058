/*
 * Immutable entry for one network: name, BSSID, a description string and an integer signal value,
 * fixed in the constructor and read through getters.
 */
package net.jaldanix.IPSTools;

public class WiFi_Item {
	private String str_name;
	private String str_bssid;
	private String str_desc;
	private int int_singal;

	public WiFi_Item(String _name, String _bssid, String _desc, int _singal) {
		this.str_name = _name;
		this.str_bssid = _bssid;
		this.str_desc = _desc;
		this.int_singal = _singal;
	}

	public String getname() {
		return str_name;
	}

	public String getbssid() {
		return str_bssid;
	}

	public String getdesc() {
		return str_desc;
	}

	public int getsingal() {
		return int_singal;
	}
}
