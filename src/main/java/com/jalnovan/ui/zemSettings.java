/*
 * Wraps one private SharedPreferences file as typed string and boolean accessors, each tied to a
 * fixed short key. Getters read straight from the stored preferences and cache the result in a
 * matching field. Setters only stage a change in one shared editor, and nothing reaches storage
 * until save() commits it. So a getter called after a setter but before save() still returns the
 * previously committed value.
 */
package com.jalnovan.ui;

import android.content.Context;
import android.content.SharedPreferences;

public class zemSettings {

	/**
	 * Opened once in the constructor; every getter reads from it, so it reflects only committed
	 * data.
	 */
	private SharedPreferences _prefs = null;
	/**
	 * One editor for the object's lifetime, so changes from all setters pile up together and are
	 * written in a single commit by save().
	 */
	private SharedPreferences.Editor _editor = null;
	
	/**
	 * These fields only record the last value a getter read; no setter updates them.
	 */
	private String operatorCode = "";
	private String username = "";
	
	private String password = "";
	private String provisioningUrl = "";
	private String sipDomain = "";
	private String proxy = "";
	private String extension = "";
	private String transport = "";
	private String bindAddress = "";
	private String secondaryBind = "";
	private String hostName = "";
	private String footer = "";
	private String dialPrefix = "";
	private String pickupPrefix = "";
	private String sipSecret = "";
	private String transportMode = "";
	private String ctlTestMode = "";
	private String interactiveVoiceResponse = "";
	/**
	 * A boolean because its key is written with putBoolean and read with getBoolean, unlike the
	 * string keys.
	 */
	private Boolean rememberMe = false;
	private String xmlreload = "";
	
	/**
	 * Within one process the same file name yields the same preferences, so instances share stored
	 * data, but each keeps its own editor and uncommitted changes.
	 */
	public zemSettings(Context ctxt) {
		_prefs = ctxt.getSharedPreferences("PREFS_PRIVATE", Context.MODE_PRIVATE);
		_editor = _prefs.edit();
	}
	
	/**
	 * Generic read for keys without a named getter; with no preferences held it returns "1" rather
	 * than aDefaultValue. Reading a key stored as a boolean, such as "rme", makes getString throw
	 * ClassCastException.
	 */
	public String   getValue(String aKey, String aDefaultValue) { return  _prefs == null ? "1" :  _prefs.getString (aKey, aDefaultValue);  }
	/**
	 * Only stages the value; call save() to persist it.
	 */
	public void setValue(String aKey, String aValue)  { if ( _editor != null ) { _editor.putString(aKey, aValue); } }
	
	
	
	//	getters
	public String getOOO() 				{ if ( _prefs == null ) return ""; operatorCode = _prefs.getString("ooo", ""); return operatorCode; }
	/**
	 * Every getter follows this pattern: return "" (or false) with no preferences, else read the
	 * key with an empty default, so a missing key and a stored empty value look the same.
	 */
	public String getUUU() 			{ if ( _prefs == null ) return ""; username = _prefs.getString("uuu", ""); return username; }
	public String getPWD() 			{ if ( _prefs == null ) return ""; password = _prefs.getString("pwd", ""); return password; }
	public String getXmlreload() 			{ if ( _prefs == null ) return ""; xmlreload = _prefs.getString("xmlreload", ""); return xmlreload; }
	public void setXmlreload(String aValue) { if ( _editor != null ) _editor.putString("xmlreload", aValue); } 
	public String getLLL() 		{ if ( _prefs == null ) return ""; provisioningUrl = _prefs.getString("lll", ""); return provisioningUrl; }
	public String getRRR() 			{ if ( _prefs == null ) return ""; sipDomain = _prefs.getString("rrr", ""); return sipDomain; }
	public String getTST() 			{ if ( _prefs == null ) return ""; transportMode = _prefs.getString("tst", ""); return transportMode; }
	/**
	 * Uses the key "ctltest" rather than a three-letter key, so it must match setCtlTST exactly.
	 */
	public String getCtlTST() 			{ if ( _prefs == null ) return ""; ctlTestMode = _prefs.getString("ctltest", ""); return ctlTestMode; }
	public String getDDP() 			{ if ( _prefs == null ) return ""; dialPrefix = _prefs.getString("ddp", ""); return dialPrefix; }
	public String getPPD() 		{ if ( _prefs == null ) return ""; pickupPrefix = _prefs.getString("ppd", ""); return pickupPrefix; }
	public String getPPP() 			{ if ( _prefs == null ) return ""; proxy = _prefs.getString("ppp", ""); return proxy; }
	public String getEEE() 			{ if ( _prefs == null ) return ""; extension = _prefs.getString("eee", ""); return extension; }
	/**
	 * Returns false both when the key is absent and when it was saved as false.
	 */
	public Boolean getRME() 			{ if ( _prefs == null ) return false; rememberMe = _prefs.getBoolean("rme", false); return rememberMe; }
	public String getTTT() 			{ if ( _prefs == null ) return ""; transport = _prefs.getString("ttt", ""); return transport; }
	public String getHHH() 			{ if ( _prefs == null ) return ""; hostName = _prefs.getString("hhh", ""); return hostName; }
	public String getIVR() { if ( _prefs == null ) return ""; interactiveVoiceResponse = _prefs.getString("ivr", ""); return interactiveVoiceResponse; }
	public String getFFF() 				{ if ( _prefs == null ) return ""; footer = _prefs.getString("fff", ""); return footer; }
	public String getBBB() 			{ if ( _prefs == null ) return ""; bindAddress = _prefs.getString("bbb", ""); return bindAddress; }
	public String getSBB()		{ if ( _prefs == null ) return ""; secondaryBind = _prefs.getString("sbb", ""); return secondaryBind; }
	public String getSSS() 			{ if ( _prefs == null ) return ""; sipSecret = _prefs.getString("sss", ""); return sipSecret; }
	
	//	setters
	public void setOOO(String aOperatorCode) 				{ if ( _editor != null ) _editor.putString("ooo", aOperatorCode); }
	/**
	 * Each setter stages one key; repeated calls before save() keep only the last value for that
	 * key.
	 */
	public void setDDP(String aDialPrefix) 			{ if ( _editor != null ) _editor.putString("ddp", aDialPrefix); }
	public void setPPD(String aPickupPrefix) 			{ if ( _editor != null ) _editor.putString("ppd", aPickupPrefix); }
	/**
	 * Stores a real boolean, so this key must not go through setValue or getValue.
	 */
	public void setRME(Boolean aRemember) 			{ if ( _editor != null ) _editor.putBoolean("rme", aRemember); }
	public void setUUU(String aUsername) 				{ if ( _editor != null ) _editor.putString("uuu", aUsername); }
	public void setPWD(String aPassword) 				{ if ( _editor != null ) _editor.putString("pwd", aPassword); }
	public void setLLL(String aProvisioningUrl) { if ( _editor != null ) _editor.putString("lll", aProvisioningUrl); }
	public void setRRR(String aSipDomain) 			{ if ( _editor != null ) _editor.putString("rrr", aSipDomain); }
	public void setTST(String aTransportMode) 			    { if ( _editor != null ) _editor.putString("tst", aTransportMode); }
	public void setCtlTST(String aCtlTestMode) 			{ if ( _editor != null ) _editor.putString("ctltest", aCtlTestMode); }
	public void setPPP(String aProxy) 			{ if ( _editor != null ) _editor.putString("ppp", aProxy); }
	public void setEEE(String aExtension) 			{ if ( _editor != null ) _editor.putString("eee", aExtension); }
	public void setTTT(String aTransport) 			{ if ( _editor != null ) _editor.putString("ttt", aTransport); }
	public void setHHH(String aHostName) 				{ if ( _editor != null ) _editor.putString("hhh", aHostName); }
	public void setIVR(String aivr) 	{ if ( _editor != null ) _editor.putString("ivr", aivr); }
	public void setFFF(String aFooter) 					{ if ( _editor != null ) _editor.putString("fff", aFooter); }
	public void setBBB(String aBindAddress) 		{ if ( _editor != null ) _editor.putString("bbb", aBindAddress); }
	public void setSBB(String aSecondaryBind) 	{ if ( _editor != null ) _editor.putString("sbb", aSecondaryBind); }
	public void setSSS(String aSipSecret) 			{ if ( _editor != null ) _editor.putString("sss", aSipSecret); }
	/**
	 * commit writes all staged changes synchronously before returning; the editor is kept, so
	 * later setters and another save() work the same way.
	 */
	public void save() { if ( _editor != null ) _editor.commit(); }
}
