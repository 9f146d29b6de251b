package com.galsavex.utils;

import android.content.Context;
import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that writes each Trust, infectiongroup and infection element to the database as it
 * is read.
 */
public class XMLHandler extends DefaultHandler {
	
	Boolean elementOn = false;
	String elementValue = null;
	/**
	 * Static, so all handler instances share one current infection. Each infection start tag
	 * replaces it.
	 */
	public static Infection data = null;
	DatabaseHandler dbhelper;
	Context context;
	public int trustid;
	public int igid;
	public int infid;
	
	public XMLHandler(Context context) {
		this.context = context;
	}

	public static Infection getXMLData() {
	    return data;
	}
	 
	 public static void setXMLData(Infection data) {
		 XMLHandler.data = data;
	}
	 
	 @Override

	  public void startElement(String uri, String localName, String qName,
	              Attributes attributes) throws SAXException {

	    elementOn = true;
	    // Each element's text starts empty, so an empty element stores "" and not the last text.
	    elementValue = "";
	    dbhelper = new DatabaseHandler(context);
	    
	    if (localName.equals("Trust") ) {
	    	String trust = attributes.getValue("name").toString();
			// The ids are kept across elements, so each infection takes the most recent trust and
			// group that came before it in the document.
			trustid = dbhelper.addTrust(trust);
			Log.i("TRUST",String.valueOf(trustid));
		}
	    if (localName.equals("infectiongroup")){
	    	String ig = attributes.getValue("name").toString();
	    	igid = dbhelper.addInfectionGroup(ig);
	    	Log.i("INFECTIONGROUP",String.valueOf(igid));
	    }
	    if (localName.equals("infection")){
	    	String infection = attributes.getValue("name").toString();
	    	infid = dbhelper.addInfection(infection);
	    	Log.i("INFECTION",String.valueOf(infid));
	    	data = new Infection();
	    	data.setTrust(trustid);
	    	data.setInfectiongroup(igid);
	    	data.setInfection(infid);
	    }
	  }
	  
	  @Override
	  public void endElement(String uri, String localName, String qName)
	            throws SAXException {
	 
	        elementOn = false;
	 
	        /*
	         * Sets the values after retrieving the values from the XML tags
	         * */
	        if (localName.equalsIgnoreCase("firstline")) {
	        	data.setFirstLine(elementValue);
	        } else if (localName.equalsIgnoreCase("penicillin")) {
	        	data.setPenicillin(elementValue);
	        } else if (localName.equalsIgnoreCase("duration")){
	        	data.setDuration(elementValue);
	        	// The data row is written when duration closes. Firstline and penicillin must come
	        	// before duration inside an infection, or they are stored as null.
	        	dbhelper.addData(data);
	        }
	    }
	 
	    @Override
	    public void characters(char[] ch, int start, int length)
	            throws SAXException {
	        if (elementOn) {
	            // The parser may split one element's text into several calls, at an entity such
	            // as &amp; or at a buffer's edge, so each chunk is appended.
	            elementValue = elementValue + new String(ch, start, length);
	        }
	 
	    }
	   
	}
