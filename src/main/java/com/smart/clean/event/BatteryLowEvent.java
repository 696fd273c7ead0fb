package com.smart.clean.event;

/**
 * The battery went low.
 */
public class BatteryLowEvent {
}
