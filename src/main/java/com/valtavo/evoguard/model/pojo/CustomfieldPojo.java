package com.valtavo.evoguard.model.pojo;

/**
 * Gson model of one custom field entry; nothing reads its fields.
 */
public class CustomfieldPojo {
}
