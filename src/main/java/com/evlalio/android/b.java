package com.evlalio.android;

/**
 * Creating one makes it the instance held by com.evlalio.a.a.
 */
public final class b extends com.evlalio.a.a {
}
