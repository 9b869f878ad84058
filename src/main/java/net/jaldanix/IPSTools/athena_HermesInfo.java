/*
 * Serializable record of string fields parsed from one UniMSG entry. Reset sets each field to an
 * empty string so one instance can be reused between entries.
 */
package net.jaldanix.IPSTools;

import java.io.Serializable;

public class athena_HermesInfo implements Serializable{
	public String HermesEnable;
	public String RoleID;
	public String RoleName;
	public String Pwd;
	public String EnableStatic;
	public String ExternalPort;
		
	public athena_HermesInfo(){
		
	}
	
	public void Reset(){
		HermesEnable="";
		RoleID="";
		RoleName="";
		Pwd="";
		EnableStatic="";
		ExternalPort="";
		
	}
}
