package com.zalnenor.android.min;

import com.zalnenor.proto.Tags$GetNativeTagResponse;

/**
 * An AdBehaviour that reports clickouts.
 */
public final class AdShowStarter extends AdBehaviour {

    public AdShowStarter(MacroSource macroSource, IdleAdState idleAdState, AdStateProvider adStateProvider,
                  EmptySizeState emptySizeState, MacroSource macroSource2, RequestQueue requestQueue,
                  MacroSource macroSource3, PlaybackControllerWithOptions playbackControllerWithOptions,
                  ErrorMessageFunction errorMessageFunction, String str, AdTagSource adTagSource) {
        super(macroSource, idleAdState, adStateProvider, emptySizeState, macroSource2, requestQueue,
                macroSource3, playbackControllerWithOptions, errorMessageFunction, str,
                adTagSource);
    }

    @Override
    public final void dispatchClickout(String idToken, AdData adData, Tags$GetNativeTagResponse response) {
        SdkState sdkState = SdkState.getInstance();
        sdkState.listener.onOpened(idToken);
        RequestContext requestContext = Globals.requestContext;
        Size size = (Size) this.sizeProvider.getOrDefault(new Size(0, 0));
        RequestQueue requestQueue = this.eventDispatcher;
        ClickoutRequest request = new ClickoutRequest(idToken, this.placementId, response, adData, this.sessionInfo, requestContext, size.width, size.height);
        requestQueue.enqueue(request, null);
    }
}
