package com.valnonor.sdk.domain;

/**
 * Answer of home/gonggao. No caller reads a field of it.
 */
public class AnnouncementResult {
}
