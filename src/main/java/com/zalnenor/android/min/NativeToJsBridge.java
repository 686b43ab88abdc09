/*
 * Turns native calls into calls on the FAVPAID object in a VpaidWebView's JavaScript. callJs
 * formats the arguments and runs the script either as a javascript: URL or through
 * evaluateJavascript; evaluateBase64 sends a script through it as the second argument of load,
 * UTF-8 encoded, Base64 wrapped and prefixed with fab64:.
 */
package com.zalnenor.android.min;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class NativeToJsBridge {

    public final VpaidWebView webView;

    public NativeToJsBridge(VpaidWebView webView) {
        this.webView = webView;
    }

    /**
     * Base64 flag 2 is NO_WRAP, so the payload has no line breaks. Mode 2 evaluates the call
     * directly.
     */
    public final void evaluateBase64(int id, String code, String script) {
        // Base64 output with NO_WRAP has no quote characters or line breaks, so the script fits
        // inside the double-quoted argument whatever it contains.
        this.callJs(2, "load", code, "fab64:" + Base64.encodeToString(script.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), id);
    }

    /**
     * Integers are passed bare, and every other value is quoted via toString. For example, 7 and
     * "x" become FAVPAID.f("x",7); when passed in that order. A null value fails with a
     * NullPointerException.
     */
    public final void callJs(int mode, String function, Object... values) {
        String args = TextUtils.join(",", ListStream.of(Arrays.asList(values)).map((ErrorMessageFunction) (value) -> {
            String formatted;
            // Only Integer goes bare; a Long such as 7L is quoted, giving "7".
            if (value instanceof Integer) {
                formatted = "" + value;
            } else {
                formatted = "\"" + value.toString() + "\"";
            }

            return formatted;
        }).items);
        String script = String.format("FAVPAID.%s(%s);", function, args);
        // mode 1 loads the call as a javascript: URL, anything else evaluates it directly
        if (mode == 1) {
            webView.loadUrl("javascript:" + script);
        } else {
            webView.evaluateJavascript(script, null);
        }
    }
}
