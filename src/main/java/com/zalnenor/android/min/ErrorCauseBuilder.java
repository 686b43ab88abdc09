/*
 * Protobuf-lite builder for an ErrorCause message; its setters write the message and raw text and
 * return the builder for chaining.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Models$ErrorCause;
import com.google.protobuf.GeneratedMessageLite;

public final class ErrorCauseBuilder extends GeneratedMessageLite.Builder implements AdProtoOrBuilder {
    public ErrorCauseBuilder() {
        super(Models$ErrorCause.DEFAULT_INSTANCE);
    }

    public final ErrorCauseBuilder setMessage(String message) {
        // copyOnWrite gives the builder its own mutable instance before the write, so messages
        // already built from it are not changed.
        this.copyOnWrite();
        Models$ErrorCause instance = (Models$ErrorCause) this.instance;
        instance.setMessage(message);
        return this;
    }

    public final ErrorCauseBuilder setRaw(String raw) {
        this.copyOnWrite();
        Models$ErrorCause err = (Models$ErrorCause) this.instance;
        err.setRaw(raw);
        return this;
    }
}
