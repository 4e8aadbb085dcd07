package com.google.android.gms.internal.ads;

import java.util.Map;

public final class ll
{
  final boolean b;
  final String c;
  final zq a;
  
  public ll(zq paramOwner, Map<String, String> paramMap)
  {
    a = paramOwner;
    // c is null when forceOrientation is absent. An allowOrientationChange value other than "true"
    // (ignoring case) makes b false.
    c = ((String)paramMap.get("forceOrientation"));
    // orientation changes are allowed unless the map says otherwise
    b = paramMap.containsKey("allowOrientationChange") ? Boolean.parseBoolean((String)paramMap.get("allowOrientationChange")) : true;
  }
}
