package com.smart.clean.event;

/**
 * The battery is okay again after being low.
 */
public class BatteryOkayEvent {
}
