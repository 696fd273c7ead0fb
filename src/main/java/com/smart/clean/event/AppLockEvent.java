package com.smart.clean.event;

/**
 * Asks the home screen to open app lock.
 */
public class AppLockEvent {
}
