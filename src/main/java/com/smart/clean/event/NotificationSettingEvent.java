package com.smart.clean.event;

/**
 * The ongoing toggle notification was switched on or off in the settings.
 */
public class NotificationSettingEvent {
}
