/*
 * Supplies one ScalesErrorHandler as the ResultErrorHandler and one ScalesApiFactory built from
 * the application context and that same handler.
 */
package com.ralderia.scales.di

import android.content.Context

import com.ralderia.common.net.ResultErrorHandler
import com.ralderia.scales.net.ScalesApiFactory
import com.ralderia.scales.net.ScalesErrorHandler

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    @Provides
    @Singleton
    fun provideErrorHandler(): ResultErrorHandler {
        return ScalesErrorHandler()
    }

    @Provides
    @Singleton
    fun provideApiFactory(
        @ApplicationContext context: Context,
        errorHandler: ResultErrorHandler
    ): ScalesApiFactory {
        // The string becomes prefName for the factory's RemoteDeviceSettings, and @Singleton means
        // every consumer shares this one factory and its settings object.
        return ScalesApiFactory(context, "scales", errorHandler)
    }
}
