/*
 * Application entry point that sets up Hilt injection and plants a debug Timber tree at startup.
 */
package com.ralderia.scales

import android.app.Application
import dagger.hilt.android.HiltAndroidApp
import timber.log.Timber

@HiltAndroidApp(Application::class)
class ScalesApplication : Hilt_ScalesApplication() {
    override fun onCreate() {
        super.onCreate()
        Timber.plant(Timber.DebugTree())
    }
}
