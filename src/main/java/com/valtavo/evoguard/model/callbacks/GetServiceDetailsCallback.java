package com.valtavo.evoguard.model.callbacks;

/**
 * Gson response of an api.php call; nothing reads its fields.
 */
public class GetServiceDetailsCallback {
}
