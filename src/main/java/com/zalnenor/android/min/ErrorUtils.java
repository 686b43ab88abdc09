/*
 * Turns a Throwable chain into error details on a native event. reportError sets the reason, walks
 * the cause chain into one ErrorCause per throwable, then joins their messages with colons into
 * the event's error message. vastEventName builds the reported name for an event type.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Models$ErrorCause;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class ErrorUtils {

    public static String vastEventName(AdMedia e) {
        int ordinal = e.ordinal();
        // two event types are reported without the "vast_" prefix
        if (ordinal != 16 && ordinal != 18) {
            return "vast_" + e.name();
        }
        return e.name();
    }

    /**
     * Appends causes outermost first, each with its full printed stack trace; a null message is
     * stored as an empty string. Recursion stops when the cause is null or is the throwable
     * itself.
     */
    public static void collectErrorCauses(ArrayList list, Throwable t) {
        StringWriter errors = new StringWriter();
        t.printStackTrace(new PrintWriter(errors));
        list.add((Models$ErrorCause) Models$ErrorCause.newBuilder().setMessage(t.getMessage() == null ? "" : t.getMessage()).setStackTrace(errors.toString()).build());
        Throwable cause = t.getCause();
        if (cause != null && cause != t) {
            collectErrorCauses(list, cause);
        }
    }

    public static void reportError(NativeEventBuilder builder, Throwable t, ErrorReason errorReason) {
        builder.setErrorReason(errorReason);
        ArrayList errorCauses = new ArrayList<>();
        collectErrorCauses(errorCauses, t);
        builder.addAllErrorCauses(errorCauses);
        // Example: an exception "a" caused by one with message "b" gives "a:b"; a cause with a
        // null message adds an empty segment, as in "a:".
        String msg = collectMessage(errorCauses);
        builder.setErrorMessage(msg);
    }

    private static String collectMessage(ArrayList errorCauses) {
        ArrayList causes = new ArrayList<>(errorCauses);
        ResponseTransformer2 messageFunction = (ErrorMessageFunction) source -> ((Models$ErrorCause) source).getMessage();
        ArrayList core = new ArrayList<>(causes.size());
        for (Object cause : causes) {
            core.add(messageFunction.transform(cause));
        }
        // join the messages with ":"
        Iterator iterator = core.iterator();
        if (!iterator.hasNext()) {
            return "";
        }
        StringBuilder joined = new StringBuilder();
        joined.append(iterator.next());
        while (iterator.hasNext()) {
            joined.append(":");
            joined.append(iterator.next());
        }
        return joined.toString();
    }

}
