/*
 * Callback contract with a start hook plus finish and failure hooks, each receiving a message
 * string.
 */
package com.valtavo.evoguard.view.interfaces;

public interface BaseInterface {
    void atStart();
    void onFinish(String successMessage);
    void onFailed(String errorMessage);
}
