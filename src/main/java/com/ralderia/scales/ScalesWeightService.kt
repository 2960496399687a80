/*
 * Reads a weight from a networked scale. The device number is resolved to a URL, an API client is
 * built for that URL, and the request runs on the IO dispatcher.
 */
package com.ralderia.scales

import com.ralderia.scales.net.ApiService
import com.ralderia.scales.net.ScalesApiFactory
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

class ScalesWeightService @Inject constructor(
    private val scope: CoroutineScope,
    private val scalesApiFactory: ScalesApiFactory
) {

    private suspend fun fetchWeight(
        apiService: ApiService
    ) = withContext(Dispatchers.IO) { apiService.weight() }

    suspend fun weight(deviceNumber: String) = withContext(Dispatchers.IO) {
        // An unknown device number yields 0.0 without sending any request.
        val deviceUrl = scalesApiFactory.getDeviceUrl(deviceNumber) ?: return@withContext 0.0
        val apiService = scalesApiFactory.provideApi(deviceUrl)
        val req = fetchWeight(apiService)
        return@withContext if (req.isSuccess) {
            val weight = req.getOrThrow()
            Timber.d("Weight '$weight'")
            weight
        } else {
            // On failure only the exception's class reaches the error handler, and 0.0 is
            // returned.
            req.exceptionOrNull()?.let {
                scalesApiFactory.errorHandler.handleException(it::class.java)
            }
            0.0
        }
    }
}
