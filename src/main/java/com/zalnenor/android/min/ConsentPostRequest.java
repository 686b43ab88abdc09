/*
 * POST request whose headers carry the user's consent signals alongside a fixed protobuf
 * Content-Type. The constructor builds the middleware list in a fixed order: consent headers, the
 * shared default headers, DefaultMiddleware, then AppConfigMiddleware with the global SDK config.
 */
package com.zalnenor.android.min;

import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;

public class ConsentPostRequest extends HttpRequest {
    /**
     * Built once in the static block and shared by every instance.
     */
    public static final HashMap defaultHeaders;

    static {
        HashMap hashMap = new HashMap();
        defaultHeaders = hashMap;
        hashMap.put("Content-Type", "application/x-protobuf");
    }

    public ConsentPostRequest(URI uri, AdTagSource adTagSource) {
        super(HttpMethod.POST, uri, Arrays.asList(new ConsentHeaderMiddleware(consentHeaders(adTagSource)), new HeaderOverrides(defaultHeaders), new DefaultMiddleware(), new AppConfigMiddleware(SdkGlobals.getInstance().config)));
    }

    private static HashMap consentHeaders(AdTagSource adTagSource) {
        HashMap hashMap = new HashMap();
        String tcfConsent = adTagSource.getTcfConsent();
        String gppConsent = adTagSource.getGppConsent();
        // Missing TCF or GPP strings are sent as "-1", and GDPR consent as "1" or "0". For
        // example, a source with no TCF string, a GPP string and no GDPR consent yields TCF "-1",
        // the GPP string and GDPR "0".
        String str = "-1";
        if (tcfConsent == null) {
            tcfConsent = "-1";
        }
        hashMap.put("X-FA-Consent-TCF", tcfConsent);
        if (gppConsent != null) {
            str = gppConsent;
        }
        hashMap.put("X-FA-Consent-GPP", str);
        hashMap.put("X-FA-Consent-GDPR", adTagSource.hasGdprConsent() ? "1" : "0");
        return hashMap;
    }
}
