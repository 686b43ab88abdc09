/*
 * Pairs a fixed partner name with a fixed version string through UrlPair.
 */
package com.zalnenor.android.min;

public final class OmidPartner
  extends UrlPair
{
  public OmidPartner()
  {
    super("OMIDPARTNER", "Feedad/1.7.1");
  }
}
