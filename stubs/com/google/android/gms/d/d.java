// Stand-in for the Play Services Tasks completion-listener queue named by gms/d/e.java (not served
// by a registry under this name). a() tells the queued listeners that the task completed; this app
// queues none, so there is no one to tell.
package com.google.android.gms.d;

final class d<TResult> {
    final void a() {
    }
}
