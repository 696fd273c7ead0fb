package com.smart.clean.event;

/**
 * The app manager's selection of apps to uninstall changed.
 */
public class AppsChangedEvent {
}
