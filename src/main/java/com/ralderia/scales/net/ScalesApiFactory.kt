/*
 * Stores device ids with their IP addresses through RemoteDeviceSettings and builds Retrofit
 * clients that reach them. Callers register a device, turn its id into a base URL with
 * getDeviceUrl, then pass that URL to provideApi. Each provideApi call builds a new OkHttp client
 * and Retrofit instance, and its Result adapter gets the injected error handler.
 */
package com.ralderia.scales.net

import android.content.Context

import com.google.gson.GsonBuilder
import com.ralderia.common.net.ResultCallAdapterFactory
import com.ralderia.common.net.ResultErrorHandler
import com.ralderia.common.settings.RemoteDeviceSettings

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ScalesApiFactory @Inject constructor(
    private val context: Context,
    private val prefName: String,
    val errorHandler: ResultErrorHandler
) {

    private val remoteDeviceSettings = RemoteDeviceSettings(context, prefName)

    fun registerDevice(id: String, ip: String) {
        remoteDeviceSettings.addDevice(id, ip)
    }

    fun removeDevice(id: String) {
        remoteDeviceSettings.removeDevice(id)
    }

    fun getDeviceById(id: String): String? {
        return remoteDeviceSettings.getDeviceIpById(id)
    }

    fun getDeviceList(): Map<String, String> {
        return remoteDeviceSettings.getDeviceList()
    }

    fun getDeviceUrl(id: String): String? {
        return remoteDeviceSettings.getDeviceIpById(id)?.let { "http://$it:9888/" }
    }

    fun provideApi(url: String): ApiService {
        // BODY level logs full request and response bodies for every call.
        val logger = HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY)
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor(logger)
            .readTimeout(30, TimeUnit.SECONDS)
            .connectTimeout(30, TimeUnit.SECONDS)
            .build()
        // Gson reads and writes only fields marked @Expose and skips all others.
        val gson = GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .create()
        val gsonConverterFactory: GsonConverterFactory =
            GsonConverterFactory.create(gson)
        val retrofit = Retrofit.Builder()
            .baseUrl(url)
            .client(okHttpClient)
            .addConverterFactory(gsonConverterFactory)
            .addCallAdapterFactory(ResultCallAdapterFactory(errorHandler))
            .build()

        return retrofit.create(ApiService::class.java)
    }
}
