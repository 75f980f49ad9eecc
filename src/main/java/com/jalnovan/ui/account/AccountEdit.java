/*
 * An empty subclass whose behaviour all comes from BasePrefsWizard.
 */
package com.jalnovan.ui.account;

import com.jalnovan.wizards.BasePrefsWizard;

public class AccountEdit extends BasePrefsWizard {}
