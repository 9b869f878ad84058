/*
 * Plain holder of server description strings, each starting empty rather than null; Clear has an
 * empty body and changes no field.
 */
package net.jaldanix.SDK;

public class IPSServerInfo {    
    public String  ProductName = ""  ;    
    public String  Version = ""  ;    
    public String  SP = ""  ;    
    public String  PH = ""  ;    
    public String  HF = ""  ;    
    public String  UAVersion = ""  ;    
    public String  License = ""  ;    
    public String  Type = ""  ;    
    public String  Company = ""  ;    
    public String  Kind = "" ;    
    public String  Host = ""  ;    
    public String  OSType = ""  ;

    public void Clear()
    {
    }
}
