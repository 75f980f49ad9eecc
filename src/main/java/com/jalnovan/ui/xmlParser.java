/*
 * SAX handler that copies the text of selected elements into zemSettings. startElement begins a
 * fresh buffer, characters appends each text chunk to it, and endElement compares the closing
 * element's local name with a fixed set of names, storing the buffered text through the matching
 * setter and saving at once. Text of elements outside that set is read and dropped. The parser
 * must be namespace aware so that localName is filled.
 */
package com.jalnovan.ui;

import android.content.Context;
import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class xmlParser extends DefaultHandler {
	// ===========================================================
	// Fields
	// ===========================================================

	// Text of the element being read
	StringBuilder textBuffer = null;	
	boolean buffering = false;
	Context _context;

	/* Prefrences wrapper */
	private zemSettings tpprefs;

	// ===========================================================
	// Constructors
	// ===========================================================

	public xmlParser(Context c) {
		
		_context = c;
        // Settings are written through this instance as each matching element closes.
        tpprefs = new zemSettings(c);

	}

	// ===========================================================
	// Methods
	// ===========================================================
	@Override
	public void startDocument() throws SAXException {

	}

	@Override
	public void endDocument() throws SAXException {
	
	}

	/** Gets be called on opening tags like: <tag> Can provide attribute(s), when xml was
	 * like: <tag attribute="attributeValue">*/
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {

		try {
			// A new buffer per opening tag drops a parent's earlier text: for <a>x<b>y</b></a>,
			// closing a sees the buffer started at b, which holds only y.
			textBuffer = new StringBuilder("");
            
		} catch (Exception e) {
			Log.d("Testplus data error", e.getStackTrace().toString());

		}
	}	

	/** Gets be called on closing tags like:
	 * </tag> */
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {

		// Each branch first stores and saves an empty value, then stores and saves the buffered
		// text, so the final value is the element's text.
		if (localName.equals("hhh") ) {
			
			tpprefs.setHHH("");
			tpprefs.save();
			
			tpprefs.setHHH(textBuffer.toString());
			tpprefs.save();
			

		}else if (localName.equals("fff") ) {
			
			tpprefs.setFFF("");
			tpprefs.save();
			
			tpprefs.setFFF(textBuffer.toString());
			tpprefs.save();
			

		}else if (localName.equals("rrr") ) {
			
			tpprefs.setRRR("");
			tpprefs.save();
			
			tpprefs.setRRR(textBuffer.toString());
			tpprefs.save();
			

		}else if (localName.equals("ppp") ) {
			
			tpprefs.setPPP("");
			tpprefs.save();
			
			tpprefs.setPPP(textBuffer.toString());
			tpprefs.save();
			

		}else if (localName.equals("bbb") ) {
			
			tpprefs.setBBB("");
			tpprefs.save();
			
			tpprefs.setBBB(textBuffer.toString());
			tpprefs.save();
			

		}else if (localName.equals("eee") ) {
			
			tpprefs.setEEE("");
			tpprefs.save();
			
			tpprefs.setEEE(textBuffer.toString());
			tpprefs.save();
			

		}else if (localName.equals("ttt") ) {
			
			tpprefs.setTTT("");
			tpprefs.save();
			
			tpprefs.setTTT(textBuffer.toString());
			tpprefs.save();
			

		}else if (localName.equals("ddp") ) {
			
			tpprefs.setDDP("");
			tpprefs.save();
			
			tpprefs.setDDP(textBuffer.toString());
			tpprefs.save();
			

		} else if (localName.equals("ppd")) {
				tpprefs.setPPD("");
				tpprefs.save();
				
				tpprefs.setPPD(textBuffer.toString());
				tpprefs.save();
		
		} else if (localName.equals("ivv")) {
			// The element ivv is stored through setIVR.
			tpprefs.setIVR("");
			tpprefs.save();

			tpprefs.setIVR(textBuffer.toString());
			tpprefs.save();
		}
		else if (localName.equals("tst") ) {
			
			// tst feeds the transport choice in Login_form.buildAccount, where only "1" and "2"
			// change the transport.
			tpprefs.setTST("");
			tpprefs.save();
			
			tpprefs.setTST(textBuffer.toString());
			tpprefs.save();
			

		}
		
		
	}	




	/** Gets be called on the following structure:
	 * <tag>characters</tag> */
	@Override
	public void characters(char[] ch, int start, int length) {

		String theString = new String(ch, start, length);	
		Log.d("Testplus", "characters[" + theString + "]");		
		// SAX may deliver one element's text in several chunks, so each chunk is appended rather
		// than assigned.
		textBuffer.append(theString);	    

	}	

	
}
