/*
 * One-shot background job that fetches a native ad tag, resolves its VAST document and hands the
 * finished AdRequestContext to onSuccess. accept starts the task on
 * AsyncTask.THREAD_POOL_EXECUTOR, and onPreExecute stamps requestNumber from requestCounter.
 * doInBackground then runs fetchTag, the subclass hook processResponse, resolveVast and the
 * transformers from buildInterceptors in order, each fed the previous result. Failures go to
 * onError straight from the worker thread and the task returns null. Success reaches onSuccess on
 * the main thread through onPostExecute. Blocked-tracker and VAST failure events go to onEvent
 * only when the tag response asks for reporting samples.
 */
package com.zalnenor.android.min;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.zalnenor.android.FeedAdSdkOptions;
import com.zalnenor.proto.Tags$GetNativeTagResponse;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class TagRequestTask extends AsyncTask implements EventConsumer {
    /**
     * Set on the main thread in onPreExecute and read at the start of doInBackground, which
     * AsyncTask runs after it; it becomes the AdRequestContext's index.
     */
    public int requestNumber;
    public final Context context;
    public final EventConsumer onSuccess;
    public final EventConsumer onError;
    public final ResponseTransformer responseProcessor;
    public final TagHandler tagHandler;
    public final EventConsumer onEvent;
    public final SessionManager sessionManager;
    public final AdType analytics;
    public final ErrorMessageFunction tagsProvider;
    public final MacroSource configProvider;
    public final ClientTokenParser loader;
    public final MacroSource optionsProvider;
    public final AtomicInteger requestCounter;

    public TagRequestTask(Context context, EventConsumer onSuccess, EventConsumer onError, VastLoaderFactory vastLoaderFactory, SessionProvider sessionProvider, EventConsumer onEvent, AppInfo appInfo, AdType adType, ErrorMessageFunction errorMessageFunction, MacroSource configProvider, ClientTokenParser clientTokenParser, MacroSource optionsProvider) {
        // Only the application context is kept, so the running task does not hold the caller's
        // context. Only context, both callbacks, sessionProvider, appInfo and configProvider go
        // through Utils.requireNonNull.
        this.context = Utils.requireNonNull(context).getApplicationContext();
        this.onSuccess = Utils.requireNonNull(onSuccess);
        this.onError = Utils.requireNonNull(onError);
        this.responseProcessor = vastLoaderFactory;
        this.tagHandler = (TagHandler) Utils.requireNonNull(sessionProvider);
        this.onEvent = onEvent;
        this.sessionManager = (SessionManager) Utils.requireNonNull(appInfo);
        this.analytics = adType;
        this.tagsProvider = errorMessageFunction;
        this.configProvider = Utils.requireNonNull(configProvider);
        this.loader = clientTokenParser;
        this.optionsProvider = optionsProvider;
        // The counter starts at 0, so the first onPreExecute yields requestNumber 1.
        this.requestCounter = new AtomicInteger(0);
    }

    @Override
    public final void onPreExecute() {
        this.requestNumber = this.requestCounter.incrementAndGet();
    }

    public abstract Tags$GetNativeTagResponse processResponse(Tags$GetNativeTagResponse response);

    @Override
    public final void onPostExecute(Object obj) {
        AdRequestContext adRequestContext = (AdRequestContext) obj;
        // Results are null after any failure in doInBackground, which has already called onError.
        // Null results, and results whose index no longer equals the counter, are dropped here.
        Logger.info("RequestHandler", "onPostExecute: " + this.requestCounter.get());
        // only the result of the most recent request is delivered
        if (adRequestContext == null || adRequestContext.adIndex != this.requestCounter.get()) {
            return;
        }
        this.onSuccess.accept(adRequestContext);
    }

    public final ArrayList buildInterceptors(TagRequestParams tagRequestParams, Tags$GetNativeTagResponse response) {
        EventConsumer eventConsumer;
        EventConsumer eventConsumer2;
        // Sampling is decided per response. When getReportingShouldSample is true, TagFilter
        // reports through BlockedTrackerResponse events and VastEventConfigMerger through
        // VerboseBlockedTrackerResponse events. Otherwise both share one consumer that passes keys
        // to NoOpReporter.
        if (response.getReportingShouldSample()) {
            eventConsumer = obj -> reportBlockedTracker(tagRequestParams, response, (VastEventKey) obj);
            eventConsumer2 = obj -> reportVerboseBlockedTracker(tagRequestParams, response, (VastEventKey) obj);
        } else {
            eventConsumer = obj -> NoOpReporter.report(obj);
            eventConsumer2 = eventConsumer;
        }
        // List order is application order in doInBackground: TagFilter, VastEventConfigMerger,
        // AdTagResponseMapper, then WhitelistTagFilter, each receiving the previous VastResponse.
        ArrayList arrayList = new ArrayList();
        arrayList.add(new TagFilter(eventConsumer));
        arrayList.add(new VastEventConfigMerger(eventConsumer2));
        arrayList.add(new AdTagResponseMapper());
        arrayList.add(new WhitelistTagFilter());
        return arrayList;
    }

    public final void reportBlockedTracker(TagRequestParams tagRequestParams, Tags$GetNativeTagResponse response, VastEventKey vastEventKey) {
        // The key's id becomes the event's blocked URL and its type the block reason.
        this.onEvent.accept(new BlockedTrackerResponse(tagRequestParams.placementId, tagRequestParams.requestId, response, tagRequestParams.tagInfo, vastEventKey.id, vastEventKey.type));
    }

    public final void reportVerboseBlockedTracker(TagRequestParams tagRequestParams, Tags$GetNativeTagResponse response, VastEventKey vastEventKey) {
        this.onEvent.accept(new VerboseBlockedTrackerResponse(tagRequestParams.placementId, tagRequestParams.requestId, response, tagRequestParams.tagInfo, vastEventKey.id, vastEventKey.type));
    }

    public final NativeTagLoader createTagRequest(TagRequestParams tagRequestParams) {
        // The tags map is fetched lazily through a supplier that calls tagsProvider with the
        // placement ID. The SDK options, by contrast, are read from optionsProvider now, when the
        // loader is built.
        return new NativeTagLoader(tagRequestParams.placementId, tagRequestParams.requestId, this.tagHandler, tagRequestParams.sessionId, this.sessionManager, this.loader, this.analytics, () -> (Map) this.tagsProvider.apply(tagRequestParams.placementId), this.configProvider, tagRequestParams.tagInfo, this.onEvent, (FeedAdSdkOptions) this.optionsProvider.get(), tagRequestParams.extras);
    }

    public final VastResult resolveVast(TagRequestParams tagRequestParams, Tags$GetNativeTagResponse response) throws AdException {
        AdException e;
        Tracing.getInstance().getClass();
        response.getTag().getVastUrl();
        // responseProcessor produces the parser for this response and request, and the parser then
        // works from the tag's VAST URL.
        VastResponseParser vastResponseParser = (VastResponseParser) this.responseProcessor.apply(response, tagRequestParams);
        try {
            VastResult parse = vastResponseParser.parse(response.getTag().getVastUrl());
            // A parse result with no media files is rejected with VastErrorException and code 401.
            if (parse.mediaFiles.isEmpty()) {
                throw new VastErrorException("no media files found!", 401);
            }
            return parse;
        } catch (VastException e2) {
            // VastNoFillException becomes NoFillException. VastWrapperException becomes
            // NoFillException when caused by an HTTP 404 and VastRequestException otherwise. Any
            // other VastException becomes VastParsingException. Each keeps the original's tracking
            // events, so a wrapper fetch answered with 404 counts as no fill rather than a request
            // error.
            if (e2 instanceof VastNoFillException) {
                e = new NoFillException(tagRequestParams.placementId, tagRequestParams.requestId, e2.getMessage(), response, e2.trackingEvents);
            } else if (e2 instanceof VastWrapperException) {
                if ((e2.getCause() instanceof HttpStatusException) && ((HttpStatusException) e2.getCause()).statusCode == 404) {
                    e = new NoFillException(tagRequestParams.placementId, tagRequestParams.requestId, e2.getMessage(), response, e2.trackingEvents);
                } else {
                    e = new VastRequestException((VastWrapperException) e2, tagRequestParams.placementId, tagRequestParams.requestId, response, e2.trackingEvents);
                }
            } else {
                e = new VastParsingException(e2, tagRequestParams.placementId, tagRequestParams.requestId, response, e2.trackingEvents);
            }
            // The failure event carries both the original exception and the mapped error reason,
            // and it is sent before the mapped exception is thrown.
            if (response.getReportingShouldSample()) {
                this.onEvent.accept(new VastFailureEvent(tagRequestParams.placementId, tagRequestParams.requestId, response, tagRequestParams.tagInfo, e2, e.getErrorReason(), e2.description));
            }
            throw e;
        } finally {
            Tracing.getInstance().getClass();
        }
    }

    @Override
    public final void accept(Object obj) {
        // AsyncTask runs an instance only once, so a second accept on the same task throws
        // IllegalStateException. The single request is wrapped in a one-element array.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new TagRequestParams[]{(TagRequestParams) obj});
    }

    @Override
    public final Object doInBackground(Object[] objArr) {
        TagRequestParams[] tagRequestParamsArr = (TagRequestParams[]) objArr;
        // An empty argument array is reported as InvalidArgumentError; when several requests are
        // given, only the last is used.
        if (tagRequestParamsArr.length == 0) {
            this.onError.accept(new InvalidArgumentError("no request supplied", null));
            return null;
        }
        // Captured before the slow steps and stored in the result for the recency check in
        // onPostExecute.
        int i = this.requestNumber;
        TagRequestParams tagRequestParams = tagRequestParamsArr[tagRequestParamsArr.length - 1];
        Tags$GetNativeTagResponse response;
        try {
            response = fetchTag(tagRequestParams);
        } catch (AdException e) {
            this.onError.accept(e);
            return null;
        }
        // The output of the subclass hook, not the raw fetched response, feeds VAST resolution,
        // the transformers and the result.
        Tags$GetNativeTagResponse processResponse = processResponse(response);
        VastResponse vastResponse;
        try {
            vastResponse = resolveVast(tagRequestParams, processResponse);
        } catch (AdException e) {
            this.onError.accept(e);
            return null;
        }
        for (ResponseTransformer responseTransformer : (ArrayList<ResponseTransformer>) buildInterceptors(tagRequestParams, processResponse)) {
            vastResponse = (VastResponse) responseTransformer.apply(processResponse, vastResponse);
        }
        Logger.debug("RequestHandler", "vast request complete: " + tagRequestParams.placementId);
        Tracing.getInstance().getClass();
        return new AdRequestContext(i, processResponse, vastResponse, tagRequestParams.tagInfo);
    }

    public final Tags$GetNativeTagResponse fetchTag(TagRequestParams tagRequestParams) throws NoConnectivityException, NoFillException, SdkInternalError, ConsentError {
        Tracing.getInstance().getClass();
        NativeTagLoader tagLoader = createTagRequest(tagRequestParams);
        Tags$GetNativeTagResponse response;
        try {
            Logger.debug("RequestHandler", "requesting tag: " + tagRequestParams.placementId);
            response = (Tags$GetNativeTagResponse) tagLoader.getValue();
        } catch (Throwable th) {
            try {
                // HTTP 404 means no fill and 451 means a consent error. Any other failure,
                // including other statuses, becomes SdkInternalError if a network is connected or
                // connecting, and NoConnectivityException otherwise. For example, a 500 on a
                // working connection gives SdkInternalError, while an I/O failure with no active
                // network gives NoConnectivityException.
                if (th instanceof HttpStatusException) {
                    int statusCode = ((HttpStatusException) th).statusCode;
                    if (statusCode == 404) {
                        // No tag response exists on this path, so the response and errors
                        // arguments are null.
                        throw new NoFillException(tagRequestParams.placementId, tagRequestParams.requestId, "ad server returned 404", null, null);
                    }
                    if (statusCode == 451) {
                        throw new ConsentError(tagRequestParams.placementId, tagRequestParams.requestId);
                    }
                }
                ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // A missing ConnectivityManager is treated the same as having no active network.
                NetworkInfo activeNetworkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
                if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
                    throw new SdkInternalError("error requesting tag", th, tagRequestParams.placementId, tagRequestParams.requestId);
                }
                throw new NoConnectivityException(th, tagRequestParams.placementId, tagRequestParams.requestId);
            } finally {
                Tracing.getInstance().getClass();
            }
        }
        Tracing.getInstance().getClass();
        return response;
    }
}
