/*
 * Reads and writes one XML file through Android's pull parser and serializer. Writing runs
 * startDocument, then the tag, attribute and text calls, then endDocument, which flushes and
 * closes the output stream. Reading runs parse, which fires the XmlPullEvent set by setPullEvent.
 * Those callbacks read the current element through getTagName, getText and the attribute getters.
 * release drops the parser and serializer and closes any open stream, which leaves the instance
 * unusable.
 */
package com.braroria.android.utils;

import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class XmlPull {

	private static final String CHAR_SET = "UTF-8";
	
	private String xmlFileName;
	private File file;
	private XmlPullParser parser;
	private XmlSerializer serializer;
	private FileOutputStream fileOutputStream;
	private FileInputStream fileInputStream;
	private XmlPullEvent parserEvent;

	/**
	 * Private, so instances come only from getPullInstance, which has already checked for the file
	 * or created it.
	 */
	private XmlPull(String xmlFileName) throws IllegalArgumentException, IllegalStateException, IOException {
		this.xmlFileName = xmlFileName;
		file = new File(this.xmlFileName);

		parser = Xml.newPullParser();
		serializer = Xml.newSerializer();

		fileOutputStream = null;
		fileInputStream = null;
	}

	/**
	 * An IOException from flush or close is printed rather than thrown.
	 */
	public void release() {
		file = null;
		parser = null;
		serializer = null;
        try {
    		if (fileOutputStream != null) {
    			fileOutputStream.flush();
    			fileOutputStream.close();
    			fileOutputStream = null;
    		}
    		
    		if (fileInputStream != null) {
    			fileInputStream.close();
    			fileInputStream = null;
    		}
        } catch (IOException e) {
        	e.printStackTrace();
        }
	}
	
	/**
	 * Returns null for a null or blank name, or when the file is missing and createXmlFile fails,
	 * so callers must check the result.
	 */
	public static XmlPull getPullInstance(String xmlFileName) throws IllegalArgumentException, IllegalStateException, IOException {
		XmlPull xml = null;
		
		if (xmlFileName != null && !xmlFileName.trim().equals("")) {
			File file = new File(xmlFileName);
			if (file.exists() || createXmlFile(xmlFileName)) {
				xml = new XmlPull(xmlFileName);
			}
		}
		
		return xml;
	}
	
	public void setPullEvent(XmlPullEvent event) {
		parserEvent = event;
	}

	public void startDocument() throws IllegalArgumentException, IllegalStateException, IOException {
		// Opening without append truncates the file, so each write pass replaces the whole
		// document.
		fileOutputStream = new FileOutputStream(file);		
		serializer.setOutput(fileOutputStream, CHAR_SET);
		//charset是编码,standalone是XML声明中的standalone属性
		serializer.startDocument(CHAR_SET, true);
	}

	public void endDocument() throws IllegalArgumentException, IllegalStateException, IOException {
		serializer.endDocument();
        serializer.flush(); 
        // Must follow startDocument, since otherwise fileOutputStream is null here.
        fileOutputStream.flush();
        fileOutputStream.close();
		fileOutputStream = null;
	}
	
	public XmlSerializer startTag(String tag) throws IllegalArgumentException, IllegalStateException, IOException {
		return serializer.startTag(null, tag); 
	}
	
	public XmlSerializer endTag(String tag) throws IllegalArgumentException, IllegalStateException, IOException {
		return serializer.endTag(null, tag);
	}
	
	public XmlSerializer setText(String text) throws IllegalArgumentException, IllegalStateException, IOException {
		return serializer.text(text);
	}
	
	public XmlSerializer setAttribute(String name, String value) throws IllegalArgumentException, IllegalStateException, IOException {
		return serializer.attribute(null, name, value);
	}
	
	public void parse() throws XmlPullParserException, IOException {
		fileInputStream = new FileInputStream(file);
		parser.setInput(fileInputStream, CHAR_SET);        
		// Starts at the parser's current event and advances with next until END_DOCUMENT; only
		// START_TAG and END_TAG reach the callbacks.
		for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {    
			if (eventType == XmlPullParser.START_TAG) { 
				// parserEvent must be set through setPullEvent before parse is called.
				parserEvent.onStartTag();
			} else if(eventType == XmlPullParser.END_TAG) {
				parserEvent.onEndTag();
			} 
		}
		
		parserEvent.onEndDocument();
		fileInputStream.close();
		fileInputStream = null;
	}
	
	public String getTagName() {
		return parser.getName();
	}

	/**
	 * nextText leaves the parser on the element's END_TAG. When it is called from onStartTag, the
	 * loop's next moves past that tag, so onEndTag does not fire for that element.
	 */
	public String getText() throws XmlPullParserException, IOException {
		return parser.nextText();
	}
	
	public int getAttributeCount() {
		return parser.getAttributeCount(); 
	}
	
	public String getAttributeName(int index) {
		return parser.getAttributeName(index);
	}
	
	public String getAttributeValue(int index) {
		return parser.getAttributeValue(index);
	}
	
	private static boolean createXmlFile(String xmlFileName) throws IOException {
		boolean result = false;
		
		if (xmlFileName != null && !xmlFileName.trim().equals("")) {
			String dir = xmlFileName.substring(0, xmlFileName.lastIndexOf("/") + 1);
			result = Files.createDirectory(dir);
			// The file is created only when Files.createDirectory reports true.
			if (result) {
				result = Files.createFile(xmlFileName);
			}
		}
		
		return result;
	}
}
