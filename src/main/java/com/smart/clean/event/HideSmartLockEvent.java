package com.smart.clean.event;

/**
 * Closes the charging lock screen.
 */
public class HideSmartLockEvent {
}
