package com.jalnovan.utils;

import android.content.Context;

/**
 * The app's preferences; the login only creates it.
 */
public class PreferencesWrapper {

    public PreferencesWrapper(Context context) {
    }
}
