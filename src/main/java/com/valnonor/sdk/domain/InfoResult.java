package com.valnonor.sdk.domain;

/**
 * Answer of Sdkhome/info at SDK start. The SDK only logs that it arrived and reads no field.
 */
public class InfoResult {
}
