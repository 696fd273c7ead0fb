package com.smart.clean.events;

/**
 * Asks the base screen to show its usage-access guide again.
 */
public class RefreshEvent {
}
