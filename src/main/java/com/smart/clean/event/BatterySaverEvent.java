package com.smart.clean.event;

/**
 * The battery analysis has chosen the apps to stop (or found none): the battery saver screen
 * moves on to optimizing.
 */
public class BatterySaverEvent {
}
