package com.valtavo.evoguard.misc;

/**
 * Placeholder type of an unused LoginActivity field.
 */
public class ProfileAsync {
}
