/*
 * Builds a VAST response parser for each native tag response. It holds the error-event sink, the
 * macro-resolver mapper, the header factory and the config, plus one XmlParser. Each call wires a
 * stream loader bound to that response and tracking context together with the response's maximum
 * wrapper depth and the XML parsing function.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags$GetNativeTagResponse;

public final class VastLoaderFactory implements ResponseTransformer {
    public final EventConsumer errorHandler;
    public final ErrorMessageFunction mapper;
    public final XmlParser xmlParser;
    public final ResponseParserFactory responseParserFactory;
    public final EmptyHolder config;

    public VastLoaderFactory(EventConsumer errorHandler,
                      ErrorMessageFunction mapper,
                      ResponseParserFactory providerWrapper, EmptyHolder config) {
        this.errorHandler = errorHandler;
        this.mapper = mapper;
        this.responseParserFactory = providerWrapper;
        this.config = config;
        // One XmlParser per factory, so its lazily built DocumentBuilderFactory is shared by every
        // parser this factory creates.
        this.xmlParser = new XmlParser();
    }

    @Override
    public final Object apply(Object t, Object u) {
        Tags$GetNativeTagResponse response = (Tags$GetNativeTagResponse) t;
        TrackingContext trackingContext = (TrackingContext) u;
        XmlParser xmlParser = this.xmlParser;
        VastStreamLoader vastLoader = new VastStreamLoader(this, response, trackingContext);
        int maxWrapperDepth = response.getMaxWrapperDepth();

        return new VastResponseParser(new VastParser(),
                vastLoader,
                maxWrapperDepth,
                xmlParser.parser.getValue()
        );
    }
}
