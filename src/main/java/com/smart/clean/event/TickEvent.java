package com.smart.clean.event;

/**
 * A minute passed on the charger after a full charge.
 */
public class TickEvent {
}
