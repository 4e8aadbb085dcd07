/*
 * Holds one outcome, either a result or an exception, written once into c, d and e while holding
 * the lock object a. The a methods run the a() check on c first, while the b methods return false
 * instead of changing an outcome that is already set. Each completion calls b.a() after leaving
 * the lock.
 */
package com.google.android.gms.d;

import com.google.android.gms.common.internal.n;

import javax.annotation.concurrent.GuardedBy;

public final class e<TResult>
  extends a<TResult>
{
  @GuardedBy("mLock")
  private boolean c;
  @GuardedBy("mLock")
  private Exception e;
  private final d<TResult> b = new d<TResult>();
  private final Object a = new Object();
  @GuardedBy("mLock")
  private TResult d;
  
  e()
  {
  }
  
  @GuardedBy("mLock")
  private final void a()
  {
    n.a(!c, "Task is already complete");
  }
  
  public final void a(Exception paramException)
  {
    n.a(paramException, "Exception must not be null");
    synchronized (a)
    {
      a();
      c = true;
      e = paramException;
    }
    b.a();
  }
  
  public final void a(TResult paramTResult)
  {
    synchronized (a)
    {
      a();
      c = true;
      d = paramTResult;
    }
    b.a();
  }
  
  /**
   * Returns true only for the first completion; any later b call, with a result or an exception,
   * leaves the stored outcome as it is.
   */
  public final boolean b(Exception paramException)
  {
    n.a(paramException, "Exception must not be null");
    synchronized (a)
    {
      if (c) {
        return false;
      }
      c = true;
      e = paramException;
    }
    b.a();
    return true;
  }
  
  public final boolean b(TResult paramTResult)
  {
    synchronized (a)
    {
      if (c) {
        return false;
      }
      c = true;
      d = paramTResult;
    }
    b.a();
    return true;
  }
}
