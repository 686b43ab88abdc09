/*
 * Event for one raw VAST tag HTTP response: it keeps the response headers, URI, tag name, status
 * code and body. addErrorReporter writes these onto the native event builder after the base
 * class's fields, under the class verbose_vast_tag_response. It reports no measurements.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags$GetNativeTagResponse;
import com.google.protobuf.ByteString;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;

/** Reports a VAST tag HTTP response. */
public final class VerboseVastTagEvent extends TagEventBase {
  public final HeaderMap headers;
  public final URI uri;
  public final String tagName;
  public final int statusCode;
  public final byte[] body;

  public VerboseVastTagEvent(
      final String type,
      final String trace,
      final Tags$GetNativeTagResponse tagResponse,
      final AdFormat adFormat,
      final HeaderMap headers,
      final URI uri,
      final String tagName,
      final int statusCode,
      final byte[] body) {
    // The base class receives null and zeros for its remaining arguments.
    super(type, trace, tagResponse, adFormat, null, 0, 0);
    this.headers = headers;
    this.uri = uri;
    this.tagName = tagName;
    this.statusCode = statusCode;
    this.body = body;
  }

  @Override
  public Collection getMeasurements() {
    return Collections.emptyList();
  }

  @Override
  public void addErrorReporter(NativeEventBuilder builder) {
    super.addErrorReporter(builder);
    builder.setKlass("verbose_vast_tag_response");
    // uri and body must be non-null here, since uri.toString() and ByteString.copyFrom dereference
    // them. The headers are flattened by HeaderMapConverter.
    builder.putAllHttpHeaders(HeaderMapConverter.toMap(headers));
    builder.setUrl(uri.toString());
    // The tag name fills the original URL field.
    builder.setOriginalUrl(tagName);
    builder.setHttpStatusCode(statusCode);
    builder.setPayloadBytes(ByteString.copyFrom(body));
  }
}
