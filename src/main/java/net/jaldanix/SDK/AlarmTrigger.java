/*
 * Holds one alarm-trigger record as sixteen public string fields, all starting empty, so one
 * object can be refilled between entries.
 */
package net.jaldanix.SDK;

public class AlarmTrigger {
	public String ActionType = "";
	public String AlarmContent = "";
	public String AlarmID = "";
	public String AlarmType = "";
	public String ActionDesc = "";
	public String ContentDesc = "";
	public String DespFlag = "";
	public String DeviceName = "";
	public String ExecutionTime = "";
	public String OID = "";
	public String RelateActionType = "";
	public String RelateOID = "";
	public String RelateDevice = "";
	public String ServiceID = "";
	public String Severity = "";
	public String TriggerOID = "";
	
	/**
	 * Each declared field needs its own line here, because a field that is not cleared would carry
	 * over into the next parsed entry.
	 */
	public void reset() {
		ActionType = "";
		AlarmContent = "";
		AlarmID = "";
		AlarmType = "";
		ActionDesc = "";
		ContentDesc = "";
		DespFlag = "";
		DeviceName = "";
		ExecutionTime = "";
		OID = "";
		RelateActionType = "";
		RelateOID = "";
		RelateDevice = "";
		ServiceID = "";
		Severity = "";
		TriggerOID = "";
	}
	
}
