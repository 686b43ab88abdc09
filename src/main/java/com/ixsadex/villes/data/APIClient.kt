/*
 * Defines one shared Ktor client on the OkHttp engine, built on first use. Exceptions met during
 * response validation are logged under the KTOR tag, responses are cached on disk when a Context
 * can be reached, all three timeouts are one minute, JSON bodies go through jsonSerializer, and
 * all traffic is logged.
 */
package com.ixsadex.villes.data

import android.content.Context
import android.util.Log

import com.ixsadex.villes.koinApp

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpResponseValidator
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.cache.HttpCache
import io.ktor.client.plugins.cache.storage.FileStorage
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.logging.SIMPLE
import io.ktor.serialization.kotlinx.json.json

import kotlinx.serialization.ExperimentalSerializationApi

@ExperimentalSerializationApi
val httpClient by lazy {
    HttpClient(OkHttp) {
        HttpResponseValidator {
            handleResponseExceptionWithRequest { exception, request ->
                Log.e("KTOR", "api issue", exception)
            }
        }
        install(HttpCache) {
            // If koinApp is null, the chain stops and the cache gets no file storage.
            koinApp?.scopeRegistry?.rootScope?.get<Context>()?.let { context ->
                context.applicationContext?.cacheDir?.let { path ->
                    publicStorage(FileStorage(path))
                }
            }
        }
        install(HttpTimeout) {
            val timeout = 60000L
            requestTimeoutMillis = timeout
            socketTimeoutMillis = timeout
            connectTimeoutMillis = timeout
        }
        install(ContentNegotiation) {
            json(jsonSerializer)
        }
        install(Logging) {
            logger = Logger.SIMPLE
            level = LogLevel.ALL
        }
    }
}
