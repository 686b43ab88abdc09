/*
 * Builds the application's AppInfo from a chain of nested providers, each wrapping the next and
 * bound to the application context; the lambda maps a Locale to its language through LocaleUtils.
 */
package com.zalnenor.android.min;

import android.app.Application;
import android.content.Context;

import java.util.Locale;

public abstract class AppComponents {

    public static AppInfo create(final Application app) {
        Context context = app.getApplicationContext();
        AppInfo appInfo = new AppInfo(new DeviceIdentifierProvider(new AndroidAdIdProvider(new NetworkTypeProvider(new LocalizedVersionInfo(new AppVersionDetails(), context,
                locale -> LocaleUtils.languageOf((Locale) locale)), context), context), context), context, new SdkVersionProvider(context));
        return appInfo;
    }
}
