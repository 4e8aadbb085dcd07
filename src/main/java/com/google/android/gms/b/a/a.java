/*
 * Declares an empty public class with no fields or methods.
 */
package com.google.android.gms.b.a;

public class a
{
}
