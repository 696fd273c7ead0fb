package com.smart.clean.event;

/**
 * A junk item or group was checked or unchecked; the selected size is to be read again.
 */
public class JunkSelectionEvent {
}
