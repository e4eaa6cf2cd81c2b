/*
 * Fetches an XML document from a URL and parses it with the SAX handler chosen by a Const flag,
 * then returns that handler's result. Both public methods build a namespace-aware reader and
 * install a resolver that answers every external entity with empty text. They open the stream only
 * once a handler is chosen and close it in finally. Any exception, such as a malformed URL, a
 * network error or a parse error, is printed, and the method then returns null. It also returns
 * null for a flag that no branch matches.
 */
package com.zalmerix.util;

import android.app.Activity;

import com.zalmerix.vo.RoadModel;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ParsingXML extends  Activity{

	// Resolves every external entity to empty content so nothing outside the document is loaded
	private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
	};
	 
    public static List parsingXML(int flag, String urlstr){
    	
    	List list = null;
    	InputStream instream = null;
    	
    	try { 
    		
    		URL url = new URL(urlstr);
    		
			SAXParserFactory spf = SAXParserFactory.newInstance(); 
			// The handlers match on localName, which the SAX parser fills in only when it is
			// namespace aware.
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// The resolver must be set before parse. SAX also routes the external DTD through it.
			xr.setEntityResolver(NO_EXTERNAL_ENTITIES);
			//情况1: 查询地图道路；
			//情况2: 根据道路id，查询道路上各个管制段状态信息；
			//情况3: 查询收费站信息
			//情况5：查询根据类型查询事件
			//情况6、7：查询收费站事件
			if(flag == Const.XMLROADLIST){
				RoadInfoHandler myroadHandler = new RoadInfoHandler();
				xr.setContentHandler(myroadHandler);		
				// The stream is opened inside each branch, so a flag that matches no branch makes
				// no network request.
				instream = url.openStream();   
				xr.parse(new InputSource(instream)); 
				// list is assigned only after parse returns. A parse that fails midway therefore
				// yields null, not a partial list.
				list = myroadHandler.getParsedData();
			}else if(flag == Const.XMLROADSTATUS){
				RoadStatusHandler myroadstatusHandler = new RoadStatusHandler();  
				xr.setContentHandler(myroadstatusHandler);		
				instream = url.openStream();   
				xr.parse(new InputSource(instream)); 
				list = myroadstatusHandler.getParsedData();
			}else if(flag == Const.XMLEVENTLOCATION_TOLLGATEINFO){
				EventLocation_tollgateinfoHandler ehandler = new EventLocation_tollgateinfoHandler();  
				xr.setContentHandler(ehandler);		
				instream = url.openStream();   
				xr.parse(new InputSource(instream)); 
				list = ehandler.getParsedData();
			}else if(flag == Const.XMLEVENTLOCATION){
				EventLocationHandler elh = new EventLocationHandler();  
				xr.setContentHandler(elh);		
				instream = url.openStream();   
				xr.parse(new InputSource(instream)); 
				list = elh.getParsedData();
			}else if(flag == Const.XMLTOLLGATESTATUS){
				UnOkTollGateInfoHandler unh = new UnOkTollGateInfoHandler();  
				xr.setContentHandler(unh);		
				instream = url.openStream();   
				xr.parse(new InputSource(instream)); 
				list = unh.getParsedData();
			}else if(flag == Const.XMLTOLLGATESTATUSFORWIDGET){
				UnOkTollGateInfoHandler unh = new UnOkTollGateInfoHandler();  
				xr.setContentHandler(unh);		
				instream = url.openStream();   
				xr.parse(new InputSource(instream)); 
				list = unh.getParsedData();
			}
		} catch (Exception e) { 
 
		  e.printStackTrace(); 
		} finally {
			// instream is still null if the URL or the parser setup threw, and closeStream skips a
			// null stream.
			closeStream(instream);
		}
       return list;    
    } 
    
    /**
     * Follows the same flow as parsingXML, but for the flag whose handler returns two lists in a
     * map under STARTLIST and ENDLIST. The result is null on failure or for any other flag.
     */
    public static Map<String, ArrayList<RoadModel>> parsingXMLWithTwoList(int flag, String urlstr){
    	
    	Map<String, ArrayList<RoadModel>> map = null;
    	InputStream instream = null;
    	
    	try { 
    		
    		URL url = new URL(urlstr);
    		
			SAXParserFactory spf = SAXParserFactory.newInstance(); 
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			xr.setEntityResolver(NO_EXTERNAL_ENTITIES);
			//情况4：查询起点与终点道路列表
			if(flag == Const.XMLROADID){
				RoadIdHandler roadidHandler = new RoadIdHandler();
				xr.setContentHandler(roadidHandler);		
				instream = url.openStream();   
				xr.parse(new InputSource(instream)); 
				map = roadidHandler.getParsedData();			
			} 
			
		} catch (Exception e) { 
 
		  e.printStackTrace(); 
		} finally {
			closeStream(instream);
		}
       return map;    
    } 

    /**
     * A failure to close is printed and swallowed, so it never replaces the caller's return value.
     */
    private static void closeStream(InputStream instream) {
		if (instream != null)
			try {
				instream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
    }
	
}
