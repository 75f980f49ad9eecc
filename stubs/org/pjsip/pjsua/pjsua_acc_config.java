/*
 * Stand-in for pjsip's Java binding of its native SIP stack (pjsua), which no registry serves.
 * Login_form only declares a field of this type.
 */
package org.pjsip.pjsua;

public class pjsua_acc_config {}
