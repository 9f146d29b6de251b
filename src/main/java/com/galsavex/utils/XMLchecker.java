/*
 * Tracks nesting with three flags and, for the current infection, which of its three texts have
 * closed. Each callback throws at the first breach, and the parser stops there, so the first fault
 * ends the check. Flags reset as elements close, so every Trust and group in one file is checked
 * the same way. Trust, infectiongroup and infection match case-sensitively, while the three texts
 * match ignoring case.
 */
package com.galsavex.utils;

import android.content.Context;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that walks the elements XMLHandler reads and writes nothing. It throws a
 * SAXException wherever the import would fail or store a broken row.
 */
public class XMLchecker extends DefaultHandler {

	/**
	 * Nesting flags. They are set on open and cleared on close; the parser's own well-formedness
	 * check guarantees the closing tags match.
	 */
	Boolean inTrust = false;
	Boolean inGroup = false;
	Boolean inInfection = false;
	/**
	 * These stay null until the first infection opens. They are read only inside an infection,
	 * where startElement has already set them, so unboxing never meets null.
	 */
	Boolean firstline, penicillin, duration;
	/**
	 * Counts closed, complete infections for the empty-document check.
	 */
	int infections = 0;

	/**
	 * The context is not kept: the check touches no database.
	 */
	public XMLchecker(Context context) {
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (localName.equals("Trust")) {
			// The name is checked before the nesting, so a nameless group outside a Trust fails
			// with the name message.
			needName(localName, attributes);
			inTrust = true;
		}
		if (localName.equals("infectiongroup")) {
			needName(localName, attributes);
			if (!inTrust) {
				throw new SAXException("infectiongroup outside a Trust");
			}
			inGroup = true;
		}
		if (localName.equals("infection")) {
			needName(localName, attributes);
			if (!inGroup) {
				throw new SAXException("infection outside an infectiongroup");
			}
			inInfection = true;
			// This reset stops texts from the previous infection from counting for this one.
			firstline = penicillin = duration = false;
		}
		// XMLHandler matches these three ignoring case, so the check does too.
		if ((localName.equalsIgnoreCase("firstline") || localName.equalsIgnoreCase("penicillin")
				|| localName.equalsIgnoreCase("duration")) && !inInfection) {
			throw new SAXException(localName + " outside an infection");
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equalsIgnoreCase("firstline")) {
			// A repeated text element just sets its flag again, so duplicates pass.
			firstline = true;
		} else if (localName.equalsIgnoreCase("penicillin")) {
			penicillin = true;
		} else if (localName.equalsIgnoreCase("duration")) {
			// XMLHandler stores the row when duration ends.
			if (!firstline || !penicillin) {
				throw new SAXException("duration before firstline or penicillin");
			}
			duration = true;
		}
		if (localName.equals("infection")) {
			// An infection with firstline and penicillin but no duration fails here.
			if (!duration) {
				throw new SAXException("infection without firstline, penicillin and duration");
			}
			inInfection = false;
			infections++;
		}
		if (localName.equals("infectiongroup")) {
			inGroup = false;
		}
		if (localName.equals("Trust")) {
			inTrust = false;
		}
	}

	@Override
	public void endDocument() throws SAXException {
		if (infections == 0) {
			// A file whose groups are all empty, such as a self-closing infectiongroup, passes
			// every element check and fails only here.
			throw new SAXException("no infection in the document");
		}
	}

	private void needName(String element, Attributes attributes) throws SAXException {
		// Only a missing attribute fails; name="" passes.
		if (attributes.getValue("name") == null) {
			throw new SAXException(element + " without a name");
		}
	}
}
