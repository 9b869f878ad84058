/*
 * SAX handler that fills an athena_HermesInfo from element text and, at each closing UniMSG,
 * appends a copy to athena_Setting.HermesInfo. SetParam must be called before parsing: without it
 * hermesinfo is null and endElement does nothing. Character data builds up in buf and is cleared
 * at every end tag, so a field gets the trimmed text read since the previous end tag. Tags other
 * than the six known fields and UniMSG are ignored.
 */
package net.jaldanix.IPSTools;

import java.util.Arrays;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class athena_HermesInfoContentHandler  implements ContentHandler{
	private StringBuffer buf; 
	private athena_HermesInfo hermesinfo; 
	
	public athena_HermesInfoContentHandler(){
		
	}
	
	/**
	 * Creates the record that the parse fills; calling it again drops any partly filled record.
	 */
	public void SetParam(){
		hermesinfo = new athena_HermesInfo();
	}
	
	
	 @Override  
	    public void setDocumentLocator(Locator locator) {  
	            //解析开始时，首先会回调该方法并得到一个Locator对象  
	             //Locator提供的方法,getLineNumber 和 getColumnNumber  
	            //将返回当前文档事件的结束位置。  
	    }  
	  
	    @Override  
	    public void processingInstruction(String target, String data)  
	            throws SAXException {  
	        //当遇到像这样 <?xml-stylesheet href="catalog.xsl" type="text/xml"?> ,  
	        //并且parser并没有将它作为startElement 或者 endElement的一部分的时候，就会回调该方法  
	        // target=xml-stylesheet，data=href="catalog.xsl" type="text/xml"  
	    }  
	  
	    @Override  
	    public void startPrefixMapping(String prefix, String uri)  
	            throws SAXException {  
	       //在遇到命名空间的开始的时候就会回调  
	           
	    }  
	  
	    /**
	     * A fresh buffer for each document, so text left from an earlier parse does not carry
	     * over.
	     */
	    @Override  
	    public void startDocument() throws SAXException {
	        //开始解析XML时调用，
	    	buf = new StringBuffer();	    	
	    }  
	  
	    @Override  
	    public void startElement(String uri, String localName, String qName,  
	            Attributes atts) throws SAXException {  
	    	
	    }  
	  
	    @Override  
	    public void characters(char[] ch, int start, int length)  
	            throws SAXException {  
	        //遇到元素之间的字符逻辑  
	        buf.append(ch,start,length); 
	        
	    }  
	  
	    @Override  
	    public void endElement(String uri, String localName, String fullName)  
	            throws SAXException {  
	        //遇到结束元素逻辑  
	    	if(hermesinfo != null){
	    		String nullStr = "";
	    		// Blank or whitespace-only text leaves the field as it was, e.g. "<Pwd>  </Pwd>"
	    		// keeps the earlier value.
	    		if(!buf.toString().trim().equals(nullStr))
		    	{
	    			// szValue cannot be null here, so each of the ternaries below always assigns
	    			// szValue.
	    			String szValue = buf.toString().trim();
		    		 if(fullName.equals("HermesEnable")){
		    			 hermesinfo.HermesEnable = szValue==null?"":szValue;
		    		} else if(fullName.equals("RoleID")){
		    			hermesinfo.RoleID = szValue==null?"":szValue;
		    		} else if(fullName.equals("RoleName")){
		    			hermesinfo.RoleName = szValue==null?"":szValue;
		    		} else if(fullName.equals("Pwd")){
		    			hermesinfo.Pwd = szValue==null?"":szValue;
		    		} else if(fullName.equals("EnableStatic")){
		    			hermesinfo.EnableStatic = szValue==null?"":szValue;
		    		} else if(fullName.equals("ExternalPort")){
		    			hermesinfo.ExternalPort = szValue==null?"":szValue;
		    		}	    		
		    	}    										   	   			    	

	            // The buffer is cleared at every end tag. Whitespace between one end tag and the
	            // next value ends up in buf, but trim removes it.
	            buf.setLength(0);
	            
	            if((fullName.equals("UniMSG"))){
	            	// Fields never set before the first Reset are null and become "" in the copy.
	            	// Every UniMSG adds an entry, even one with no known fields.
	            	athena_HermesInfo oSrvInfo = new athena_HermesInfo();
	            	oSrvInfo.HermesEnable = hermesinfo.HermesEnable==null?"":hermesinfo.HermesEnable;
	            	oSrvInfo.RoleID = hermesinfo.RoleID==null?"":hermesinfo.RoleID;
	            	oSrvInfo.RoleName = hermesinfo.RoleName==null?"":hermesinfo.RoleName;
	            	oSrvInfo.Pwd = hermesinfo.Pwd==null?"":hermesinfo.Pwd;
	            	oSrvInfo.EnableStatic = hermesinfo.EnableStatic==null?"":hermesinfo.EnableStatic;
	            	oSrvInfo.ExternalPort = hermesinfo.ExternalPort==null?"":hermesinfo.ExternalPort;
	            	// Resetting after the copy means fields missing from the next UniMSG come out
	            	// as "" rather than the previous entry's values.
	            	hermesinfo.Reset();
	            	// This handler only appends to the static list and never clears it.
	            	athena_Setting.HermesInfo.add(oSrvInfo);	   
	            				
	            }
	            // drop null entries
	            athena_Setting.HermesInfo.removeAll(Arrays.asList(new Object[1]));
	    	} 
	                          
	    }  
	  
	    @Override  
	    public void endDocument() throws SAXException {  
	         //解析XML文档的结束时调用  
	    }  
	  
	    @Override  
	    public void endPrefixMapping(String prefix) throws SAXException {  
	         //和startPrefixMapping方法对应   
	    }  
	  
	    @Override  
	    public void ignorableWhitespace(char[] ch, int start, int length)  
	            throws SAXException {  
	         //遇见可忽略的空白字符时的逻辑处理  
	    }  
	  
	    @Override  
	    public void skippedEntity(String name) throws SAXException {  
	         //跳过一个实体的时候回调  
	    }  
}
