/*
 * Stand-in for the Crashlytics crash reporter, a service that is not served here. It is the kit
 * that MainMenu hands to Fabric.with and reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
