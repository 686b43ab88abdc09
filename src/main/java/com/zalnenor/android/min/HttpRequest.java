/*
 * Runs one blocking HTTP exchange over HttpURLConnection through a chain of RequestInterceptors.
 * send wraps the method, URI and body in a RequestSpec, lets each interceptor rewrite it in turn,
 * opens and configures the connection from the result, writes the body, buffers the whole
 * response, then passes the HttpResponse back through the interceptors in reverse. Failures from
 * an interceptor, from I/O or from a bad final URI leave as an HttpStatusException carrying the
 * server's status code when one could be read, else -1.
 */
package com.zalnenor.android.min;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * http client for get or post requests, with middleware. Returns the response, or fails with the
 * corresponding HttpStatusException
 */
public class HttpRequest {
  public final HttpMethod method;
  public final URI uri;
  public final List<RequestInterceptor> middlewares;

  /**
   * Always a GET. When overrides are given, HeaderOverrides runs before DefaultMiddleware.
   */
  public static HttpRequest create(URI uri, Map<String, String> overrides) {
    // A null map adds no HeaderOverrides, while an empty non-null map still adds one.
    if (overrides == null) {
      return new HttpRequest(
          HttpMethod.GET, uri, Collections.singletonList(new DefaultMiddleware()));
    } else {
      // Both this list and the single-item one are fixed-size, so adding a middleware to a request
      // built here throws UnsupportedOperationException.
      return new HttpRequest(
          HttpMethod.GET,
          uri,
          Arrays.<RequestInterceptor>asList(new HeaderOverrides(overrides), new DefaultMiddleware()));
    }
  }

  public HttpRequest(HttpMethod method, URI uri, List<RequestInterceptor> middlewares) {
    this.method = method;
    this.uri = Utils.requireNonNull(uri);
    this.middlewares = Utils.requireNonNull(middlewares);
  }

  /**
   * makes the request
   *
   * @param request the request body, null or empty for none
   * @return returns the http response
   * @throws HttpStatusException
   */
  public final HttpResponse send(byte[] request) throws HttpStatusException {
    // Declared outside the try so the catch and finally blocks can reach it; it is still null when
    // the failure comes before openConnection.
    java.net.HttpURLConnection connection = null;
    HttpStatusException httpStatusException;

    RequestSpec req =
        new RequestSpec(method, uri, request, null);
    try {
      // Request interceptors run in list order, each receiving the previous result. A throwing one
      // aborts with code -1 and its class name.
      for (RequestInterceptor f : middlewares) {
        try {
          req = f.interceptRequest(req);
        } catch (Exception e) {
          throw new HttpStatusException(
              -1,
              "error in request middleware: " + f.getClass().getSimpleName(),
              new IOException(e));
        }
      }

      // The body is read from the spec after the interceptors ran, so one of them can replace or
      // drop it.
      byte[] data = req.body;
      // A body is written only when it is non-null and non-empty. Otherwise output is disabled.
      boolean isPost = (data != null) && (data.length > 0);
      // Open a connection to the URL.
      connection = (HttpURLConnection) req.uri.toURL().openConnection();
      // Inform the connection that we will send output and accept input.
      connection.setRequestMethod(req.method.name());
      // HttpURLConnection follows redirects only within the same protocol; after one, the
      // connection's URL, read for the response, differs from req.uri.
      connection.setInstanceFollowRedirects(true);
      connection.setDoInput(true);
      connection.setDoOutput(isPost);

      HeaderMap reqHeaders = req.headers;
      if (reqHeaders != null) {
        for (Map.Entry<String, List<String>> e : reqHeaders.entries.entrySet()) {
          for (String value : e.getValue()) {
            // setRequestProperty replaces earlier values, so for a header with several values only
            // the last one is kept.
            connection.setRequestProperty(e.getKey(), value);
          }
        }
      }
      // Snapshot taken before connect, because HttpURLConnection rejects reading request
      // properties once connected.
      final HeaderMap sentHeaders = new HeaderMap(connection.getRequestProperties());
      connection.connect();
      if (isPost) {
        OutputStream out = connection.getOutputStream();
        out.write(req.body);
      }

      // Read the response.
      InputStream is = connection.getInputStream();
      // Reads in 512 KiB chunks (524,288 bytes). The whole body is buffered in memory.
      final int BUFFER_SIZE = 512 * 1024;
      byte[] temp;
      temp = new byte[BUFFER_SIZE];
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      int bytes = 0;
      // read returns -1 only at end of stream; a 1,000,000-byte body needs at least two reads of
      // up to 524,288 bytes.
      while ((bytes = is.read(temp, 0, temp.length)) != -1) {
        baos.write(temp, 0, bytes);
      }
      baos.flush();
      is.close();
      // uri is the connection's final URL after redirects, requestUri the URI after the request
      // interceptors, and statusCode is read once the body is consumed.
      HttpResponse res =
          new HttpResponse(
              connection.getResponseCode(),
              baos.toByteArray(),
              connection.getURL().toURI(),
              req.uri,
              sentHeaders,
              new HeaderMap(connection.getHeaderFields()));

      // Response interceptors run in reverse order, so the first request interceptor sees the
      // response last.
      for (int i = middlewares.size() - 1; i >= 0; --i) {
        RequestInterceptor f = middlewares.get(i);
        try {
          res = f.interceptResponse(res);
        } catch (Exception e) {
          throw new HttpStatusException(
              -1,
              "error in response middleware: " + f.getClass().getSimpleName(),
              new IOException(e));
        }
      }

      return res;

    } catch (java.io.IOException e) {
      // getInputStream throws IOException for error statuses such as 404, so the code and message
      // are read back here and a 404 reports 404, not -1; if either read fails, code stays -1.
      String msg = "";
      int code = -1;
      if (connection != null) {
        try {
          int responseCode = connection.getResponseCode();
          msg = connection.getResponseMessage();
          code = responseCode;
        } catch (java.io.IOException e2) {
          // ignore that
        }
      }
      httpStatusException = new HttpStatusException(code, msg, e);
    } catch (java.net.URISyntaxException e) {
      String msg = "";
      int code = -1;
      if (connection != null) {
        try {
          int responseCode = connection.getResponseCode();
          msg = connection.getResponseMessage();
          code = responseCode;
        } catch (java.io.IOException e2) {
          // ignore that
        }
      }
      // Here the cause can only be toURI on the connection's final URL, and it is passed on as a
      // MalformedURLException.
      httpStatusException = new HttpStatusException(code, msg, new MalformedURLException(e.getMessage()));
    } finally {
      // Disconnects on every path, including success.
      if (connection != null) {
        connection.disconnect();
      }
    }

    // Reached only after a catch block stored the exception.
    throw httpStatusException;
  }
}
