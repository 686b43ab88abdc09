/*
 * Fetches one VAST document for a tag URL and returns its body as an input stream. The URL has its
 * macros expanded with the tag config's unknown macros, is checked against the config's two URL
 * lists, and is requested with headers built from the tag response; the response's URI is checked
 * the same way before the body is returned. When the tag response asks for sampled reporting,
 * request, response and validation events go to the factory's error handler. Checked exceptions
 * escape unchecked, so the method fits the single-argument transformer interface.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Models$TagConfig;
import com.zalnenor.proto.Tags$GetNativeTagResponse;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

/**
 * Loads a vast tag based on a provided starting URI.
 */
public final class VastStreamLoader implements ResponseTransformer2 {
    public final VastLoaderFactory factory;
    public final UrlMacroResolver macroExpander;
    public final TrackingContext trackingContext;
    public final Tags$GetNativeTagResponse response;

    public VastStreamLoader(VastLoaderFactory factory, Tags$GetNativeTagResponse response, TrackingContext trackingContext) {
        this.factory = factory;
        this.response = response;
        // One macro resolver per loader, built from the tag response and reused for every URL in
        // the wrapper chain.
        this.macroExpander = (UrlMacroResolver) factory.mapper.apply(response);
        this.trackingContext = trackingContext;
    }

    @Override
    public final Object apply(Object tagUrl) {
        try {
            String s = (String) tagUrl;
            URI uri;
            try {
                uri = this.macroExpander.buildUri(s, MacroUtils.toMacroMap(response.getTag().getConfig().getUnknownMacros()));
            } catch (URISyntaxException e) {
                // Rethrows with the same input and index, changing only the reason so that it
                // names the VAST URL.
                throw new URISyntaxException(e.getInput(), "Invalid VAST URL: " + e.getReason(), e.getIndex());
            }

            // Validation comes before the request, so a rejected URL is never fetched.
            validateUrl(uri, "initial URI");

            Map<String, String> headers = (Map<String, String>) factory.responseParserFactory.createHeaders(response);

            // The request event is sent before the request, so it is reported even if sending
            // fails.
            if (response.getReportingShouldSample()) {
                factory.errorHandler.accept(
                        new VastRequestEvent(
                                trackingContext.sessionId,
                                trackingContext.placementGroupId,
                                response,
                                trackingContext.placementId,
                                uri.toString(),
                                s,
                                headers
                        )
                );
            }

            HttpRequest client = HttpRequest.create(uri, headers);

            HttpResponse res = client.send(null);

            if (response.getReportingShouldSample()) {
                factory.errorHandler.accept(
                        new VerboseVastTagEvent(
                                trackingContext.sessionId,
                                trackingContext.placementGroupId,
                                response,
                                trackingContext.placementId,
                                res.responseHeaders,
                                res.uri,
                                s,
                                res.statusCode,
                                res.body
                        )
                );
            }

            // If the response's URI fails validation, the body is discarded and the call throws.
            validateUrl(res.uri, "final URI");
            return new ByteArrayInputStream(res.body);
        } catch (Throwable e) {
            // Rethrows the original exception unwrapped, whether it is checked or not.
            throw sneakyThrow(e);
        }
    }

    public final void validateUrl(URI url, String source) {
        EmptyHolder holder = factory.config;

        boolean isAllowed = false;

        if (url != null) {
            String urlStr = url.toString();
            Models$TagConfig tagConfig = this.response.getTag().getConfig();
            List<String> whiteList = tagConfig.getVastRequestWhitelistList();
            List<String> blackList = tagConfig.getVastRequestBlacklistList();

            // Both matcher calls must return true for the URL to pass; a null URL never passes.
            if (UrlListMatcher.matchesWhitelist(urlStr, whiteList) && UrlListMatcher.matchesBlacklist(urlStr, blackList)) {
                isAllowed = true;
            }
        }

        if (isAllowed) {
            return;
        }

        // The validation event is reported only when sampling is on; the failure below is thrown
        // regardless.
        if (this.response.getReportingShouldSample()) {
            factory.errorHandler.accept(
                new VastValidationEvent(
                        trackingContext.sessionId,
                        this.trackingContext.placementGroupId,
                        this.response,
                        this.trackingContext.placementId,
                        url
                )
            );
        }

        throw new IllegalArgumentException(source + " failed validation: " + url.toString());
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to a type variable is erased, so the original throwable propagates unchanged;
        // the RuntimeException return type lets callers write throw sneakyThrow(e) and is never
        // actually returned.
        throw (T) thrown;
    }
}
