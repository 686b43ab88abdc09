/*
 * Holds a tag's ID, copied from the protobuf tag when constructed, together with its auto-play and
 * skippable flags.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Models$Tag;

public final class TagInfo {
    public final String id;
    public final boolean autoPlay;
    public final boolean skippable;

    public TagInfo(Models$Tag tag, boolean autoPlay, boolean skippable) {
        this.id = tag.getId();
        this.autoPlay = autoPlay;
        this.skippable = skippable;
    }
}
