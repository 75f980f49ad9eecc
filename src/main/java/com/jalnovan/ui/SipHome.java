package com.jalnovan.ui;

import android.app.Activity;

/**
 * The home screen, opened after login and on Cancel once provisioned.
 */
public class SipHome extends Activity {}
