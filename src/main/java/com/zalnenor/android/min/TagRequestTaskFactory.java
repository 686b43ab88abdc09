/*
 * Keeps the context, ad type, loader factory, message mapper, two macro sources and an error
 * handler fixed for every request. Each create call builds a new DefaultTagRequestTask from these
 * shared values, the two listeners passed to that call, and services taken from ServiceLocator at
 * that moment. Nothing is cached between calls, so every create yields a new task object.
 */
package com.zalnenor.android.min;

import android.content.Context;

/**
 * Holds the shared dependencies for tag requests; each create call builds a new
 * DefaultTagRequestTask.
 */
public final class TagRequestTaskFactory {
    public final EventConsumer errorHandler;
    public final Context context;
    public final AdType adType;
    public final VastLoaderFactory vastLoaderFactory;
    public final ErrorMessageFunction mapper;
    public final MacroSource macroSource;
    public final MacroSource adMacroSource;

    public TagRequestTaskFactory(Context context, AdType adType, VastLoaderFactory vastLoaderFactory,
                               ErrorMessageFunction mapper, MacroSource macros,
                               EventConsumer errorHandler, MacroSource adMacroSource) {
        this.errorHandler = errorHandler;
        this.context = context;
        this.adType = adType;
        this.vastLoaderFactory = vastLoaderFactory;
        this.mapper = mapper;
        // The constructor's macros argument is stored here as macroSource, apart from
        // adMacroSource; create passes the two to the task in that order.
        this.macroSource = macros;
        this.adMacroSource = adMacroSource;
    }

    /**
     * Session provider, app info, tag macro resolver and logger are read from the ServiceLocator
     * singleton at each call, not at construction, so every task gets the instances current at
     * that time.
     */
    public final TagRequestTask create(EventConsumer listener, EventConsumer errorListener) {
        // The resolve method reference is bound now, so the task keeps this provider even if
        // ServiceLocator later holds another one, and a null provider fails here; the shared
        // errorHandler goes in alongside the per-call errorListener.
        return new DefaultTagRequestTask(
                context,
                listener,
                errorListener,
                vastLoaderFactory,
                ServiceLocator.getInstance().sessionProvider,
                ServiceLocator.getInstance().appInfo,
                adType,
                ServiceLocator.getInstance().tagMacroProvider::resolve,
                ServiceLocator.getInstance().logger,
                //MacroSource
                macroSource,
                errorHandler,
                adMacroSource,
                //Tag mapping function
                mapper
        );
    }
}
