/*
 * Every public method builds either a GET with query parameters or a slug path, or a POST whose
 * JSON body is a string map, and hands the request to call. call runs the request, logs the
 * response and turns its status and body into an APIResult. The private helpers are inline with a
 * reified type, so call can decode the body into the caller's type. Coroutine cancellation is
 * rethrown rather than wrapped, so the caller's scope still stops.
 */
package com.ixsadex.villes.data

import android.util.Log
import com.android.billingclient.api.Purchase
import com.ixsadex.villes.data.model.Almanach
import com.ixsadex.villes.data.model.ForecastAutomatic
import com.ixsadex.villes.data.model.ForecastExpert
import com.ixsadex.villes.data.model.Login
import com.ixsadex.villes.data.model.Me
import com.ixsadex.villes.data.model.News
import com.ixsadex.villes.data.model.NewsListResponse
import com.ixsadex.villes.data.model.ObservationsList
import com.ixsadex.villes.data.model.PhotosList
import com.ixsadex.villes.data.model.SearchItem
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.serialization.ContentConvertException
import kotlinx.coroutines.CancellationException
import kotlinx.serialization.ExperimentalSerializationApi

/**
 * REST calls of the app, over [httpClient]. The base URL is the JVM system property
 * `villes.api.url` (default `https://api.weather-site.example/`); every path below is relative to
 * it. Bodies are JSON in both directions; `{slug}` is a city slug such as `paris`.
 *
 * - `GET search?q={text}` and `GET search?lat={lat}&lng={lng}` → `[SearchItem]`
 * - `GET forecast/expert/{slug}` → [ForecastExpert]; `GET forecast/auto/{slug}` → [ForecastAutomatic]
 * - `GET photos/{slug}` → [PhotosList]; `GET observations/{slug}` → [ObservationsList]
 * - `GET news` → [NewsListResponse]; `GET news/{slug}` → [News]; `GET almanach/{slug}` → [Almanach]
 * - `POST login` `{"email","password"}` → [Login]; `POST me` `{"token"}` → [Me]
 * - `POST purchase` `{"token","productId","purchaseToken"}` and `POST purchase/verify` `{"id","token"}`
 *   → any body (ignored)
 *
 * No call throws: HTTP 401 gives [APIResult.Unauthorized], a body that cannot be decoded
 * [APIResult.Deserialized], and any other status or a connection failure [APIResult.Error].
 */
@OptIn(ExperimentalSerializationApi::class)
class API {
    /**
     * Read once per API instance. One trailing slash is removed and one is added back, so a value
     * ending in /api and one ending in /api/ both end in /api/, and paths can be appended
     * directly.
     */
    private val baseUrl = (System.getProperty("villes.api.url") ?: "https://api.weather-site.example/").removeSuffix("/") + "/"

    /**
     * parameter URL-encodes the text, so a name with spaces or accents is sent as a single q
     * value.
     */
    suspend fun getSearch(city: String): APIResult<List<SearchItem>> =
        call { httpClient.get(baseUrl + "search") { parameter("q", city) } }

    suspend fun getSearch(lat: Double, lng: Double): APIResult<List<SearchItem>> =
        call { httpClient.get(baseUrl + "search") { parameter("lat", lat); parameter("lng", lng) } }

    /**
     * city goes into the path as it stands, without encoding, so callers pass a slug.
     */
    suspend fun getForecastExpert(city: String): APIResult<ForecastExpert> = get("forecast/expert/$city")

    suspend fun getForecastAuto(city: String): APIResult<ForecastAutomatic> = get("forecast/auto/$city")

    suspend fun getPhotos(city: String): APIResult<PhotosList> = get("photos/$city")

    suspend fun getObservations(city: String): APIResult<ObservationsList> = get("observations/$city")

    suspend fun getNews(): APIResult<NewsListResponse> = get("news")

    suspend fun getNewsDetail(slug: String): APIResult<News> = get("news/$slug")

    suspend fun getAlmanach(city: String): APIResult<Almanach> = get("almanach/$city")

    suspend fun login(email: String, password: String): APIResult<Login> =
        post("login", mapOf("email" to email, "password" to password))

    suspend fun postMe(token: String): APIResult<Me> = post("me", mapOf("token" to token))

    /**
     * Only the purchase's first product id is sent. A purchase with no products sends null for
     * productId, which the String? map allows.
     */
    suspend fun postPurchase(zenToken: String, purchase: Purchase): APIResult<Unit> =
        post("purchase", mapOf("token" to zenToken, "productId" to purchase.products.firstOrNull(), "purchaseToken" to purchase.purchaseToken))

    /**
     * A null id is placed in the body map unchanged.
     */
    suspend fun verifyPurchase(id: String?, token: String): APIResult<Unit> =
        post("purchase/verify", mapOf("id" to id, "token" to token))

    /**
     * The reified T is carried through the inline chain down to call. GetCallRequestConfig is the
     * request block that every plain GET shares.
     */
    private suspend inline fun <reified T> get(path: String): APIResult<T> =
        call { httpClient.get(baseUrl + path, GetCallRequestConfig) }

    /**
     * The map is set as the body with a JSON content type.
     */
    private suspend inline fun <reified T> post(path: String, body: Map<String, String?>): APIResult<T> =
        call {
            httpClient.post(baseUrl + path) {
                contentType(ContentType.Application.Json)
                setBody(body)
            }
        }

    /**
     * request runs inside the try, so a connection failure it throws is caught below. Because the
     * function is inline, request may itself suspend.
     */
    private suspend inline fun <reified T> call(request: () -> HttpResponse): APIResult<T> = try {
        val response = request()
        // Every response is logged at debug level, whatever its status, before the status is
        // checked.
        Log.d("KTOR", CallLogMessage(response)())
        when {
            // A 401 is tested before the general failure test; otherwise it would fall into Error.
            // The body text is read and kept with the exception.
            response.status == HttpStatusCode.Unauthorized ->
                APIResult.Unauthorized(UserUnauthorizedException(response, response.bodyAsText()))
            // Any other status outside 2xx, such as 404 or 500, keeps the body text and the status
            // code, and the body is not decoded.
            !response.status.isSuccess() ->
                APIResult.Error(message = response.bodyAsText(), responseCode = response.status)
            else -> APIResult.Success(response.body<T>())
        }
    } catch (e: ContentConvertException) {
        // Reached when body<T>() cannot turn a successful response into T, for example when a
        // required field is missing. It is caught before the general Exception branch, so decoding
        // failures stay apart from network errors.
        APIResult.Deserialized(e, e.message)
    } catch (e: CancellationException) {
        // CancellationException is an Exception, so without this rethrow the last branch would
        // swallow coroutine cancellation and return an Error.
        throw e
    } catch (e: Exception) {
        // Everything else, such as a timeout or an unreachable host, becomes an Error with no
        // response status passed.
        APIResult.Error(e, e.message)
    }
}
