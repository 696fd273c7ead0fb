package com.smart.clean.event;

/**
 * The user chose the apps to boost; the result screen takes over.
 */
public class BoostEvent {
}
