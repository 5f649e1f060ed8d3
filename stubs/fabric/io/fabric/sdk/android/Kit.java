/*
 * Plain stand-in for the Crashlytics/Fabric crash-reporting SDK, which no package registry here
 * serves. It reports nothing.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
