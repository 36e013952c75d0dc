/*
 * Extension of BaseInterface that adds no methods, so implementers supply only its three hooks.
 */
package com.valtavo.evoguard.view.interfaces;

public interface OvpnInterface extends BaseInterface{
}
