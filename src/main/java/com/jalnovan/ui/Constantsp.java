/*
 * Holds log tag strings; Login_form's HTTP fetch logs under LOGTAG.
 */
package com.jalnovan.ui;

public class Constantsp {

    /* Log Tag */
    public final static String LOGTAG = "NetworkExplorer";
    public final static String LOGSERVERTAG = "NetworkExplorer";
}
