/*
 * Extends BaseInterface with two requests, one for a services panel and one for a maximum
 * connection count, each taking a callback object as its only argument.
 */
package com.valtavo.evoguard.view.interfaces;

import com.valtavo.evoguard.model.callbacks.GetMaxConnectionCallback;
import com.valtavo.evoguard.model.callbacks.getServicesPanelCallback;

public interface ServicesInterface extends BaseInterface {
    void getUserServicesPanel(getServicesPanelCallback servicesPanelCallback);
    void getMaxConnection(GetMaxConnectionCallback maxConnectionCallback);

}
