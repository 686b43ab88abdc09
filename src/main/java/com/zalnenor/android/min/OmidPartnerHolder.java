/*
 * Holds a partner name and an Open Measurement Partner object, both fixed at construction.
 */
package com.zalnenor.android.min;

import com.iab.omid.library.feedad.adsession.Partner;

public final class OmidPartnerHolder
{
  public final String name;
  public final Partner partner;
  
  public OmidPartnerHolder(String name, Partner partner)
  {
    this.name = name;
    this.partner = partner;
  }
}
