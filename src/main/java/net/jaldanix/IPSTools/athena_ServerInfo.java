/*
 * Serializable record of string fields for one parsed UniMSG entry. Reset sets every field to the
 * literal empty string.
 */
package net.jaldanix.IPSTools;

import java.io.Serializable;

public class athena_ServerInfo implements Serializable{
	public String MsgType;
	public String IP;
	public String Port;
	public String Name;
	public String Status;
	public String DeviceMaker;
	public String ModelNumber;
	public String MAC;
	
	public athena_ServerInfo(){
		
	}
	
	public void Reset(){
		MsgType="";
		IP="";
		Port="";
		Name="";
		Status="";
		DeviceMaker="";
		ModelNumber="";
		MAC="";
	}
}
