package com.smart.clean.event;

/**
 * A new CPU temperature reading, in degrees Celsius.
 */
public class CpuTemperatureEvent {
    public float temperature;

    public CpuTemperatureEvent(float temperature) {
        this.temperature = temperature;
    }
}
