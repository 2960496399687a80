/*
 * Retrofit interface for a scale device, where GET "weight" returns the reading wrapped in Result.
 */
package com.ralderia.scales.net

import retrofit2.http.GET

interface ApiService {
    @GET("weight")
    suspend fun weight(): Result<Double>
}
