package com.ixsadex.villes

import com.ixsadex.villes.data.API
import com.ixsadex.villes.data.DataRepository
import com.ixsadex.villes.ui.screens.forecast.ForecastViewModel

import org.koin.core.Koin
import org.koin.core.KoinApplication
import org.koin.core.context.startKoin
import org.koin.dsl.KoinAppDeclaration
import org.koin.dsl.module

/**
 * Stays null until initKoin runs; httpClient reads it to find the Context for its disk cache.
 */
var koinApp: Koin? = null

private val commonModule = module {
    single { DataRepository(get()) }
    single { API() }
}

val viewModelModule = module {
    factory {
        ForecastViewModel(get())
    }
}

/**
 * koinApp is assigned only after startKoin returns, after appDeclaration and the modules are
 * applied.
 */
fun initKoin(appDeclaration: KoinAppDeclaration = {}): KoinApplication = startKoin {
    appDeclaration()
    modules(commonModule)
}.also { koinApp = it.koin }

fun initKoin(): KoinApplication = initKoin {}
