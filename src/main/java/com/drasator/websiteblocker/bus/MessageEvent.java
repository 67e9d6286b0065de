package com.drasator.websiteblocker.bus;

/**
 * Sticky bus event type; HomeFragment removes any left over when it stops.
 */
public class MessageEvent {
}
