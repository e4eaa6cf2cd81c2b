/*
 * SAX handler that turns an XML response of dict, key and string elements into a list of
 * EventLocation objects. startElement and endElement track which element is open. characters
 * stores key text and assigns string text to the field named by the last key. The end of each dict
 * adds the current object if it has an sid and then starts a new one. getParsedData returns the
 * list once parsing ends.
 */
package com.zalmerix.util;

import com.zalmerix.vo.EventLocation;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EventLocationHandler extends DefaultHandler
{

    private boolean in_dict = false;
	private boolean in_key = false;
	private boolean in_string = false;
    List<EventLocation> list=new ArrayList<EventLocation>();
    EventLocation location = new EventLocation();
    
    
    String keyType;
    StringBuilder text = new StringBuilder();//一个元素的文字可能分几次传来,拼起来再用
    
    
	public List<EventLocation> getParsedData(){
    	
    	return this.list;
    }

    @Override
    public void startDocument() throws SAXException
    {

    	
    }

    @Override
    public void endDocument() throws SAXException
    {
     
    }

    @Override
    public void startElement(String namespaceURI, String localName,
            String qName, Attributes atts) throws SAXException
    {
    	// Clearing the buffer here means text holds only the characters of the element just
    	// opened.
    	text.setLength(0);
    	if(localName.equals("dict")){
    		in_dict=true;
    	}else if(localName.equals("key")){
    		in_key=true;
    	}else if(localName.equals("string")){
    		in_string=true;
    	}
    	
    	
    	
    }

    @Override
    public void endElement(String namespaceURI, 
    		String localName, 
    		String qName)throws SAXException
    {
    	if(localName.equals("dict")){
            // A dict that had no all-digit key is dropped. The object is replaced in either case,
            // so no fields carry over into the next dict.
            if(location.getSid()!=null){
    		list.add(location);
            }
    		location=new EventLocation();
    	}else if(localName.equals("key")){
    		in_key=false;
    	}else if(localName.equals("string")){
    		in_string=false;
    		// Clearing keyType stops later text from being assigned to the previous key's field.
    		keyType="";
    	}else if(localName.equals("tagwithnumber")){
    		
    	}
    	
    	
    }

    @Override
    public void characters(char[] ch, int start, int length)
    {
    	// characters may be called several times for one element. Each call re-evaluates all the
    	// text so far, so the setter ends up with the complete trimmed value.
    	String theString = text.append(ch, start, length).toString().trim();

    	if(in_dict){
    		if(in_key){
    			keyType=theString;
    			// An all-digit key such as <key>12</key> becomes the entry's sid; a key such as
    			// subject selects the field for the following string.
    			if(isNumeric(keyType)){
    			location.setSid(theString);
        		}
    		}
    		if(in_string){
    		// A key must appear before any string inside a dict, otherwise keyType is still null
    		// here and this throws NullPointerException.
    		if(keyType.equals("eventType")){
    			location.setEventType(theString);
    		}else if(keyType.equals("locationx")){
    			location.setLocationx(theString);
    		}else if(keyType.equals("locationy")){
    			location.setLocationy(theString);
    		}else if(keyType.equals("subject")){
    			location.setSubject(theString);
    		}else if(keyType.equals("deal")){
    			location.setDeal(theString);
    		}else if(keyType.equals("startstake")){
    			location.setStartstake(theString);
    		}else if(keyType.equals("endstake")){
    			location.setEndstake(theString);
    		}else if(keyType.equals("starttime")){
    			location.setStarttime(theString);
    		}else if(keyType.equals("endtime")){
    			location.setEndtime(theString);
    		}
    		}
    	}

    }

	
	/**
	 * Returns true only if every character is a digit, so an empty string counts as numeric; each
	 * character checked is also printed to standard output.
	 */
	public static boolean isNumeric(String str){
		for(int i=0;i<str.length();i++){
			System.out.println(str.charAt(i));
			if(!Character.isDigit(str.charAt(i))){
			return false;
			}
		}
		return true;
		}
}
