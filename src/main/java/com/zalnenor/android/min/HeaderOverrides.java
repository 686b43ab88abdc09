/*
 * A request interceptor that appends each configured override to the outgoing request's headers
 * and passes responses through unchanged. An override is added next to any existing values for the
 * same lower-cased name; it does not replace them.
 */
package com.zalnenor.android.min;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HeaderOverrides implements RequestInterceptor {
  public final Map overrides;

  public HeaderOverrides(Map overrides) {
    this.overrides = overrides;
  }

  @Override
  public HttpResponse interceptResponse(HttpResponse response) {
    return response;
  }

  @Override
  public RequestSpec interceptRequest(RequestSpec spec) {
    HeaderMap headersMap = spec.headers;
    // A request without headers gets a fresh map, so overrides still apply.
    if (headersMap == null) {
      headersMap = new HeaderMap();
    }
    for (Map.Entry entry : (Set<Map.Entry>) overrides.entrySet()) {
      String headerName = (String) entry.getKey();
      String headerValue = (String) entry.getValue();
      if (headerName != null) {
        headerName = headerName.toLowerCase();
      }
      // When the request already has headers, that same HeaderMap and its lists are updated and
      // reused in the returned spec.
      List currentValues = (List) headersMap.entries.get(headerName);
      if (currentValues == null) {
        currentValues = new ArrayList<>();
        headersMap.entries.put(headerName, currentValues);
      }
      currentValues.add(headerValue);
    }

    // A new RequestSpec is built because its fields are final; method, URI and body carry over.
    return new RequestSpec(spec.method, spec.uri, spec.body, headersMap);
  }
}
