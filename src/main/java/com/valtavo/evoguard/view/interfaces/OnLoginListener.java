/*
 * Single-method callback with no arguments or return value, named for a login action.
 */
package com.valtavo.evoguard.view.interfaces;

public interface OnLoginListener {
    void login();
}
