/*
 * Empty marker event posted on the EventBus when a loaded remote config container becomes
 * available.
 */
package com.smart.utils.events;

public class ConfigRefreshEvent {
}
