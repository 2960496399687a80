/*
 * Hilt bindings for the singleton component that supply a coroutine scope and a
 * ScalesWeightService built from that scope and the shared API factory.
 */
package com.ralderia.scales.di

import com.ralderia.scales.ScalesWeightService
import com.ralderia.scales.net.ScalesApiFactory

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

@Module
@InstallIn(SingletonComponent::class)
object ApplicationModule {
    @Provides
    fun provideScope(): CoroutineScope {
        // Unscoped, so each injection gets a new scope that runs on the IO dispatcher, and
        // SupervisorJob keeps one failed child from cancelling the others.
        return CoroutineScope(Dispatchers.IO + SupervisorJob())
    }

    @Provides
    fun provideScalesWeightService(
        scope: CoroutineScope,
        scalesApiFactory: ScalesApiFactory
    ): ScalesWeightService {
        return ScalesWeightService(scope, scalesApiFactory)
    }
}
