/*
 * Splits a SAX stream of key and string elements into two RoadModel lists, one for start roads and
 * one for end roads. A key whose text is start or end selects the target list. Any other key text
 * begins a new RoadModel with that text as its roadid, and the following string supplies its
 * roadname. The closing string tag then adds the model to the selected list. getParsedData wraps
 * both lists in a fresh map on each call.
 */
package com.zalmerix.util;

import com.zalmerix.vo.RoadModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RoadIdHandler extends DefaultHandler {
	
	
	private boolean in_dict = false;
	private boolean in_key = false;
	private boolean in_string = false;	
	
	ArrayList<RoadModel> startList = new ArrayList<RoadModel>();
	ArrayList<RoadModel> endList = new ArrayList<RoadModel>();
	RoadModel rm = new RoadModel();
	
	String keyType;
	StringBuilder text = new StringBuilder();//一个元素的文字可能分几次传来,拼起来再用
	String listType;
	
	/**
	 * The map holds the handler's own lists, not copies.
	 */
	public Map<String, ArrayList<RoadModel>> getParsedData(){
		Map<String, ArrayList<RoadModel>> map = new HashMap<String, ArrayList<RoadModel>>();
		map.put("STARTLIST", startList);
		map.put("ENDLIST", endList);
		return map;
	} 
	@Override
	public void startDocument() throws SAXException { 
		
	}
	
	@Override
	public void endDocument() throws SAXException { 
		// Nothing to do 
	}
	
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {   
		text.setLength(0);
		
		if (localName.equals("dict")) {   
			in_dict = true;
		}else if(localName.equals("key")){					//键
			in_key = true;
		}else if(localName.equals("string")){				//String							            
			in_string = true;
		}
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		
		if (localName.equals("dict")) {
			
			in_dict = false;
		}else if(localName.equals("key")){					//键
			in_key = false;
		}else if(localName.equals("string")){				//String

			in_string = false;        
			// For example, key start, then key 12, then string Ring Road puts a model with roadid
			// 12 and roadname Ring Road into startList.
			if(listType.equals("start"))//名称取全了再放入列表
				startList.add(rm);
			if(listType.equals("end"))
				endList.add(rm);
		}
	} 	 
	@Override
	public void characters(char[] ch, int start, int length) {
		
		String content = text.append(ch, start, length).toString().trim();
			
		if(in_key){
			
			if(content.equals("start"))
				listType = "start";
			else if(content.equals("end"))
				listType = "end";			
			else{
				// A new model is made on each characters call for the key. The buffer keeps
				// growing across those calls, so the last model holds the full id.
				rm = new RoadModel();
				rm.setRoadid(content);//roadname的key值
			}
		}
		
		if(in_string){
			
			rm.setRoadname(content);//roadname的内容
			
		}

	}
}
