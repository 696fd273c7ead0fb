package com.smart.clean.event;

/**
 * BatteryMonitor has new drain figures.
 */
public class BatteryStatsUpdateEvent {
}
