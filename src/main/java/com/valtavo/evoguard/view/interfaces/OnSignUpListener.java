/*
 * Single-method callback with no arguments or return value, named for a sign-up action.
 */
package com.valtavo.evoguard.view.interfaces;

public interface OnSignUpListener {
    void signUp();
}
