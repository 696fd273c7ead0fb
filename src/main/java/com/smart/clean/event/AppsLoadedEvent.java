package com.smart.clean.event;

/**
 * The app manager's list of installed apps is loaded.
 */
public class AppsLoadedEvent {
}
