package com.evlalio.android;

/**
 * Creating one makes it the instance held by com.evlalio.a.Logger.
 */
public final class AndroidLogger extends com.evlalio.a.Logger {
}
