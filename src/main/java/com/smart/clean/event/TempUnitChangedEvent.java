package com.smart.clean.event;

/**
 * The temperature unit setting changed.
 */
public class TempUnitChangedEvent {
}
