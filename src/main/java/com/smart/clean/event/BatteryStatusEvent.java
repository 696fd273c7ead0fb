/*
 * Plain holder for one battery reading; all fields are public and set directly, with no
 * constructor or checks.
 */
package com.smart.clean.event;

/**
 * The battery status from ACTION_BATTERY_CHANGED.
 */
public class BatteryStatusEvent {
    public int level;
    public int scale;
    public int plugged;
    public int health;
    public int status;
    public int temperature;
    public int voltage;
    public boolean present;
    public String technology;
    public long timestamp;
}
