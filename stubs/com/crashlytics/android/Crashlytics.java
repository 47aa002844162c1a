/*
 * Stand-in for the Crashlytics crash-reporting kit, which no registry here serves. It is a plain
 * placeholder that MainActivity can create; it reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
