/*
 * Read access to one ad's creative: delay and duration, click and impression URLs, clickout
 * formats, companions, icons and icon ids, creative id and VAST XML.
 */
package com.zalnenor.android.min;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface AdData {
    long getDelay();

    long getDuration();
    
    String getClickUrl();

    Collection getImpressionUrls();

    Map getClickoutFormats();

    List getCompanions();

    List getIcons();

    Set getIconIds();

    String getCreativeId();

    String getVastXml();
}
