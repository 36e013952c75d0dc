/*
 * Extends BaseInterface with a single user-panel validation request that takes a callback as its
 * only argument.
 */
package com.valtavo.evoguard.view.interfaces;

import com.valtavo.evoguard.model.callbacks.validateLoginPanelCallback;

public interface ValidateUserInterface  extends BaseInterface {
    void validateUserPanel(validateLoginPanelCallback validateLoginPanelCallback);
}
