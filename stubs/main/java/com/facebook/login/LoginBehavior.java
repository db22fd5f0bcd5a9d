/* Stand-in for the Facebook SDK's com.facebook.login.LoginBehavior. */
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK, NATIVE_ONLY, KATANA_ONLY, WEB_ONLY, DIALOG_ONLY
}
