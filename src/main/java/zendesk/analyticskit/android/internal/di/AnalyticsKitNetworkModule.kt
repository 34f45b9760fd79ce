/*
 * Provides the HTTP stack behind AnalyticsService. A cache directory, a logging interceptor and a
 * header interceptor feed one OkHttpClient, which Retrofit pairs with a kotlinx JSON converter and
 * a base URL named baseUrl to build the service. Every provider is AnalyticsKitScope, so a
 * component builds each object once and reuses it. The Json, LocaleProvider and base URL string
 * must come from elsewhere in the graph.
 */
package zendesk.analyticskit.android.internal.di

import android.content.Context
import android.os.Build
import dagger.Module
import dagger.Provides
import java.io.File
import javax.inject.Named
import kotlinx.serialization.json.Json
import okhttp3.Cache
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import zendesk.analyticskit.android.internal.data.AnalyticsService
import zendesk.core.ui.android.internal.local.LocaleProvider
import zendesk.logger.Logger
import zendesk.okhttp.HeaderInterceptor

@Module
internal class AnalyticsKitNetworkModule {

    @Provides
    @AnalyticsKitScope
    fun providesCacheDir(context: Context): File = File(context.cacheDir, "zendesk.analyticskit.android")

    @Provides
    @AnalyticsKitScope
    fun providesHttpLoggingInterceptor(): HttpLoggingInterceptor {
        return HttpLoggingInterceptor { message -> Logger.i("HttpLoggingInterceptor", message) }
            .apply {
                // At level NONE the interceptor logs nothing. If the level is raised,
                // Authorization header values are still redacted from the output.
                level = HttpLoggingInterceptor.Level.NONE
                redactHeader("Authorization")
            }
    }

    @Provides
    @AnalyticsKitScope
    fun providesHeaderInterceptor(localeProvider: LocaleProvider): HeaderInterceptor {
        // Header values are lambdas rather than fixed strings, so Accept-Language reflects the
        // locale at the time it is invoked; a US English locale gives en-US.
        return HeaderInterceptor(
            setOf(
                "Accept" to { "application/json" },
                "Content-Type" to { "application/json" },
                "Accept-Language" to { localeProvider.getLocale().toLanguageTag() },
                "User-Agent" to {
                    String.format(
                        "Zendesk-SDK/%s Android/%s Variant/Messaging",
                        "1.14.0",
                        Build.VERSION.RELEASE
                    )
                },
                "X-Zendesk-Client" to { "mobile/android/sdk/messaging" },
                "X-Zendesk-Client-Version" to { "1.14.0" }
            )
        )
    }

    @Provides
    @AnalyticsKitScope
    fun providesOkHttpClient(
        loggingInterceptor: HttpLoggingInterceptor,
        headerInterceptor: HeaderInterceptor,
        cacheDir: File
    ): OkHttpClient {
        // OkHttp runs application interceptors in the order added. The logging interceptor
        // therefore sees each request before the header interceptor adds its headers.
        return OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor)
            .addInterceptor(headerInterceptor)
            .cache(Cache(cacheDir, 20 * 1024 * 1024)) // Set cache to 20 MB
            .build()
    }

    @Provides
    @AnalyticsKitScope
    fun provideKotlinSerialization(
        json: Json
    ): Converter.Factory =
        json.asConverterFactory("application/json".toMediaType())

    @Provides
    @AnalyticsKitScope
    fun providesRetrofit(
        @Named("baseUrl") baseUrl: String,
        okHttpClient: OkHttpClient,
        converterFactory: Converter.Factory
    ): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(okHttpClient)
        .addConverterFactory(converterFactory)
        .build()

    @Provides
    @AnalyticsKitScope
    fun providesAnalyticsService(retrofit: Retrofit): AnalyticsService = retrofit.create(AnalyticsService::class.java)

    companion object {
    }
}
