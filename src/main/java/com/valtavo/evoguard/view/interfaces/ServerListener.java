/*
 * Callback receiving a response string, plus a flag saying whether progress should be shown.
 */
package com.valtavo.evoguard.view.interfaces;

public interface ServerListener {
    void onResponse(String response);
    void onProgressChanged(boolean showProgress);

}
