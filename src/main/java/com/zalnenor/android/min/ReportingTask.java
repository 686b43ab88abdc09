/*
 * Sends analytics for ad session contexts off the main thread: accept starts the task on the
 * shared AsyncTask pool, doInBackground posts a native event and then fires each tracker URL, and
 * onPostExecute hands the combined success flag to the optional result consumer. The native event
 * carries session id, connectivity, optional location, client timestamp and consent strings, and
 * is posted as a protobuf to the native events API. Verbose request, response and failure events
 * go to the dispatcher only when the tag response asks for sampling and the context has placement,
 * asset and event type. As executeOnExecutor throws once a task has started, each instance handles
 * one accept call.
 */
package com.zalnenor.android.min;

import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.zalnenor.android.FeedAdSdkOptions;
import com.zalnenor.proto.Events$CreateNativeEventRequest;
import com.zalnenor.proto.Models$NativeEvent;
import com.zalnenor.proto.Tags$GetNativeTagResponse;
import com.google.protobuf.AbstractMessageLite;

import java.net.URI;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class ReportingTask extends AsyncTask implements EventConsumer {
  public final SessionProvider sessionProvider;
  public final DeviceDataSource deviceData;
  public final TrackerRequestFactory trackerFactory;
  /**
   * May be null; onPostExecute checks it before passing on the overall result.
   */
  public final EventConsumer onResult;
  public final EventDispatcher dispatcher;
  /**
   * Supplies the SDK options; only the location-usage flag is read here.
   */
  public final MacroSource optionsProvider;

  public ReportingTask(
      SessionProvider sessionProvider,
      DeviceContext deviceContext,
      TrackerRequestFactory trackerFactory,
      EventConsumer onResult,
      EventDispatcher dispatcher,
      MacroSource optionsProvider) {
    this.sessionProvider = (SessionProvider) Utils.checkNotNull(sessionProvider);
    // The device context is used as a DeviceDataSource; the cast fails at construction if it is
    // not one.
    this.deviceData = (DeviceDataSource) Utils.checkNotNull(deviceContext);
    this.trackerFactory = (TrackerRequestFactory) Utils.checkNotNull(trackerFactory);
    this.onResult = onResult;
    this.dispatcher = dispatcher;
    this.optionsProvider = optionsProvider;
  }

  /**
   * Builds one native event from the context's player state and posts it on the calling thread;
   * anything thrown here propagates to doInBackground, which records the context as failed.
   */
  public final void sendNativeEvent(AdSessionContext sessionContext) {
    NativeEventBuilder builder = Models$NativeEvent.newBuilder();
    builder.setSessionId(
        ((SessionInfo) sessionProvider.getSession(sessionContext.getPlayerState())).id);
    builder.setConnectivity(deviceData.getConnectivityType());
    // Location fields are added only when the options allow location data and the device source
    // returns a location.
    if (((FeedAdSdkOptions) optionsProvider.get()).allowLocationDataUsage) {
      Location location = deviceData.getLocation();
      Utils.ifNonNull(
          value -> {
            Location current = (Location) value;
            builder.setGeolocationAccuracy(current.getAccuracy())
                .setGeolocationLatitude(current.getLatitude())
                .setGeolocationLongitude(current.getLongitude());
          },
          location);
    }
    builder.setClientCreatedAt(sessionContext.getTimestamp());
    // Consent strings are copied only when present, leaving the proto fields unset otherwise.
    String iabTcf = sessionContext.getPlayerState().getConsentIabtcf();
    Utils.ifNonNull(value -> builder.setConsentIabtcf((String) value), iabTcf);
    String iabGpp = sessionContext.getPlayerState().getConsentIabGpp();
    Utils.ifNonNull(value -> builder.setConsentIabGpp((String) value), iabGpp);
    // The context adds its own fields, such as the event name, after the common ones are set.
    sessionContext.addErrorReporter(builder);
    Models$NativeEvent event = (Models$NativeEvent) builder.build();
    AbstractMessageLite request =
        (Events$CreateNativeEventRequest) Events$CreateNativeEventRequest.newBuilder()
            .setEvent(event)
            .build();
    AdTagSource consent = sessionContext.getPlayerState();
    // The player state travels with the request as consent data alongside the serialized protobuf
    // body.
    new ConsentPostRequest(ApiUrls.toApiUri("1/native/events"), consent).post(request.toByteArray());
  }

  @Override
  public final void accept(Object object) {
    AdSessionContext sessionContext = (AdSessionContext) object;
    // The shared thread pool is used instead of the default serial executor, so separate tasks can
    // report in parallel.
    executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new AdSessionContext[] {sessionContext});
  }

  /**
   * Fires each measurement URL in order and returns false if any one threw; a failure does not
   * stop the remaining URLs, and a null collection counts as success.
   */
  public final boolean reportTrackers(AdSessionContext sessionContext) {
    boolean allSent = true;
    Collection measurements = sessionContext.getMeasurements();
    if (measurements != null) {
      for (String url : (Collection<String>) measurements) {
        try {
          TrackerRequest request = (TrackerRequest) trackerFactory.create(url, sessionContext);
          Tags$GetNativeTagResponse tagResponse = sessionContext.getTagResponse();
          // The sampling flag is read through mapOr with FALSE as fallback; each verbose event
          // also needs placement, asset and event type.
          Mapper shouldSample =
              response -> ((Tags$GetNativeTagResponse) response).getReportingShouldSample();
          Boolean fallback = Boolean.FALSE;
          if ((Boolean) Utils.mapOr(tagResponse, shouldSample, fallback)
              && sessionContext.getPlacementId() != null
              && sessionContext.getAssetId() != null
              && sessionContext.getEventType() != null) {
            String placementId = sessionContext.getPlacementId();
            String assetId = sessionContext.getAssetId();
            Tags$GetNativeTagResponse response = sessionContext.getTagResponse();
            AdTagSource consent = sessionContext.getPlayerState();
            Map extras = sessionContext.getExtras();
            HashMap emptyExtras = new HashMap<>();
            // A null extras map is replaced by an empty one, so the event never carries null
            // extras.
            if (extras == null) {
              extras = emptyExtras;
            }
            URI uri = request.uri;
            String eventName = ErrorUtils.vastEventName(sessionContext.getEventType());
            VerboseTrackerEvent event =
                new VerboseTrackerEvent(
                    placementId, assetId, response, consent, extras, uri, url, eventName);
            // Request details are dispatched before execution, so they are reported even if the
            // request then throws.
            dispatcher.dispatch(event, null);
          }
          // The request runs on this background thread; the same gating as above decides whether
          // the response details are dispatched.
          TrackerResponse trackerResponse = request.execute(null);
          if ((Boolean) Utils.mapOr(sessionContext.getTagResponse(),
                  response -> ((Tags$GetNativeTagResponse) response).getReportingShouldSample(),
                  fallback)
              && sessionContext.getPlacementId() != null
              && sessionContext.getAssetId() != null
              && sessionContext.getEventType() != null) {
            String placementId = sessionContext.getPlacementId();
            String assetId = sessionContext.getAssetId();
            Tags$GetNativeTagResponse response = sessionContext.getTagResponse();
            AdTagSource consent = sessionContext.getPlayerState();
            ResponseHeaders headers = trackerResponse.headers;
            URI uri = trackerResponse.uri;
            String eventName = ErrorUtils.vastEventName(sessionContext.getEventType());
            byte[] body = trackerResponse.body;
            int responseCode = trackerResponse.responseCode;
            VerboseTrackerResponse event =
                new VerboseTrackerResponse(
                    placementId,
                    assetId,
                    response,
                    consent,
                    headers,
                    uri,
                    url,
                    eventName,
                    body,
                    responseCode);
            dispatcher.dispatch(event, null);
          }
        } catch (Throwable e) {
          // Any throwable, including one from creating the request or dispatching, marks the batch
          // unsuccessful and moves on to the next URL.
          allSent = false;
          if ((Boolean) Utils.mapOr(sessionContext.getTagResponse(),
                  response -> ((Tags$GetNativeTagResponse) response).getReportingShouldSample(),
                  Boolean.FALSE)
              && sessionContext.getPlacementId() != null
              && sessionContext.getAssetId() != null
              && sessionContext.getEventType() != null) {
            // Throwables other than AdException are classified as unknown.
            ErrorReason reason =
                e instanceof AdException
                    ? ((AdException) e).getErrorReason()
                    : ErrorReason.ErrorReasonUnknown;
            String placementId = sessionContext.getPlacementId();
            String assetId = sessionContext.getAssetId();
            Tags$GetNativeTagResponse response = sessionContext.getTagResponse();
            AdTagSource consent = sessionContext.getPlayerState();
            String eventName = ErrorUtils.vastEventName(sessionContext.getEventType());
            VerboseVastTrackerFailedEvent event =
                new VerboseVastTrackerFailedEvent(
                    placementId, assetId, response, consent, e, reason, url, eventName);
            dispatcher.dispatch(event, null);
          }
        }
      }
    }
    return allSent;
  }

  /**
   * Processes every context passed to execute; the native-event and tracker phases of each are
   * caught separately, so a failure in one still runs the other and the later contexts, and a
   * single failure makes the result false.
   */
  @Override
  public final Object doInBackground(Object[] params) {
    AdSessionContext[] sessionContexts = (AdSessionContext[]) params;
    boolean success = true;

    for (AdSessionContext sessionContext : sessionContexts) {
      try {
        sendNativeEvent(sessionContext);
        sessionContext.toString();
      } catch (Throwable e) {
        sessionContext.getClass();
        Log.getStackTraceString(e);
        success = false;
      }

      try {
        if (!reportTrackers(sessionContext)) {
          success = false;
        }
        sessionContext.toString();
      } catch (Throwable e) {
        sessionContext.getClass();
        Log.getStackTraceString(e);
        success = false;
      }
    }

    return success;
  }

  @Override
  public final void onPostExecute(Object result) {
    Boolean success = (Boolean) result;
    EventConsumer callback = this.onResult;
    if (callback != null) {
      callback.accept(success);
    }
  }
}
