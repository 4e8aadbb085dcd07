// Stand-in for the Play Services Tasks base type that the first commit's gms/d/e.java extends
// (not served by a registry under this name): a task with no abstract members.
package com.google.android.gms.d;

public abstract class a<TResult> {
}
