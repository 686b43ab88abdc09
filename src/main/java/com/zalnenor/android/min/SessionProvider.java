/*
 * Supplies the native session for an ad request, reusing the stored session while it is still
 * valid and otherwise requesting a new one through SessionRequestCall and storing it. The whole
 * check and refresh runs while holding the NativeSessionProvider's lock, so concurrent requests
 * get either the stored session or the one saved by the caller that got the lock first.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Sessions$CreateNativeSessionResponse;

public final class SessionProvider implements ResponseTransformer2 {
    public NativeSessionProvider sessionHolder;

    @Override
    public final Object apply(Object obj) {
        AdTagSource adTagSource = (AdTagSource) obj;
        NativeSessionProvider nativeSessionProvider = this.sessionHolder;
        // sessionHolder must be set before the first call; until then every call throws.
        if (nativeSessionProvider == null) {
            throw new IllegalStateException("please call FeedAd.init(...) before making the first ad request");
        }
        NativeSession session;
        synchronized (nativeSessionProvider) {
            NativeSession current = nativeSessionProvider.sessionStore.load();
            SessionRequestFactory requestFactory = new SessionRequestFactory(nativeSessionProvider.sessionStore, nativeSessionProvider.context,
                    nativeSessionProvider.settings, nativeSessionProvider.client);
            // the stored session is reused until it expires
            if (current.expiresAt > System.currentTimeMillis()) {
                // Example: expiresAt equal to the current time plus 60000 returns at once, while
                // expiresAt equal to the current time counts as expired and is refreshed.
                return current;
            }
            Sessions$CreateNativeSessionResponse response = new SessionRequestCall(requestFactory, adTagSource).execute();
            SessionStore sessionStore = nativeSessionProvider.sessionStore;
            // The new session combines what the store holds now with the session in the response,
            // and it is saved so that later calls reuse it until it expires in turn.
            session = new NativeSession(sessionStore.load(), response.getSession());
            sessionStore.save(session);
        }
        return session;
    }
}
