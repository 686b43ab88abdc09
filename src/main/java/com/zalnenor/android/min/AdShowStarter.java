/*
 * Specializes the shared ad behaviour only in how a click-out is dispatched: it tells the SDK
 * listener the ad was opened, then queues a ClickoutRequest carrying the click context and the
 * current view size.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags$GetNativeTagResponse;

public final class AdShowStarter extends AdBehaviour {

    public AdShowStarter(MacroSource placementIdProvider, IdleAdState idleAdState, AdStateProvider adStateProvider,
                  EmptySizeState emptySizeState, MacroSource currentAdProvider, RequestQueue requestQueue,
                  MacroSource viewProvider, PlaybackControllerWithOptions playbackControllerWithOptions,
                  ErrorMessageFunction errorMessageFunction, String placementId, AdTagSource adTagSource) {
        super(placementIdProvider, idleAdState, adStateProvider, emptySizeState, currentAdProvider, requestQueue,
                viewProvider, playbackControllerWithOptions, errorMessageFunction, placementId,
                adTagSource);
    }

    @Override
    public final void dispatchClickout(String idToken, AdData adData, Tags$GetNativeTagResponse response) {
        SdkState sdkState = SdkState.getInstance();
        sdkState.listener.onOpened(idToken);
        RequestContext requestContext = Globals.requestContext;
        // Falls back to 0 x 0 when no size is known yet, so the request is always built with
        // concrete width and height values.
        Size size = (Size) this.sizeProvider.getOrDefault(new Size(0, 0));
        RequestQueue requestQueue = this.eventDispatcher;
        ClickoutRequest request = new ClickoutRequest(idToken, this.placementId, response, adData, this.sessionInfo, requestContext, size.width, size.height);
        requestQueue.enqueue(request, null);
    }
}
