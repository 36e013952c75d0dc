/*
 * Single-method callback receiving a button's new on or off state as a boolean.
 */
package com.valtavo.evoguard.view.interfaces;

public interface OnButtonSwitchedListener {
    void onButtonSwitched(boolean isOn);
}
