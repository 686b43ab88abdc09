/*
 * Turns a create-native-session response into a NativeSession by combining it with the value held
 * in a SessionStore backed by private SharedPreferences, then saves the new session back to that
 * store.
 */
package com.zalnenor.android.min;

import static com.zalnenor.android.min.Nulls.requireNonNull;

import android.content.Context;

import com.zalnenor.proto.Sessions$CreateNativeSessionResponse;

public final class NativeSessionProvider implements ErrorMessageFunction {

    public final DeviceInfo client;
    public final ClientTokenParser listener;
    public final UserProfile tagSource;
    public final SessionStore sessionStore;

    public NativeSessionProvider(final Context context,
                                 final AppInfo client,
                                 final ClientTokenParser listener,
                                 final UserProfile tagSource) {
        // The AppInfo argument must also be a DeviceInfo, or this cast fails.
        this.client = (DeviceInfo) requireNonNull(client);
        this.listener = listener;
        this.tagSource = tagSource;
        // The store is opened through the application context under a fixed preferences name, so
        // every provider instance reads and writes the same file.
        this.sessionStore = new SessionStore(requireNonNull(context)
                .getApplicationContext()
                .getSharedPreferences("feedad_session_store", Context.MODE_PRIVATE)
        );
    }

    @Override
    public final Object createSession(final Object o) {
        final Sessions$CreateNativeSessionResponse response = (Sessions$CreateNativeSessionResponse) o;
        final NativeSession session = new NativeSession(this.sessionStore.getValue(), response.getSession());
        this.sessionStore.save(session);
        return session;
    }
}
