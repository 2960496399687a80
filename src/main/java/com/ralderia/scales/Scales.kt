/*
 * Wraps a scales service that runs behind an AIDL binder: start binds to it by explicit component
 * name, and the connection callbacks store the proxy and the bound flag as process-wide state.
 * Every other call checks that flag and then forwards to the proxy. Calls made before the
 * asynchronous bind completes, or after a disconnect, return 0.0, null or nothing.
 */
package com.ralderia.scales

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import timber.log.Timber

object Scales {
    private var scalesService: IRemoteService? = null
    private var bound: Boolean = false

    private val connection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            Timber.v("Scales connected.")
            scalesService = IRemoteService.Stub.asInterface(service)
            bound = true
        }

        // Runs when the remote process goes away; with BIND_AUTO_CREATE the system may later call
        // onServiceConnected again.
        override fun onServiceDisconnected(name: ComponentName) {
            Timber.v("Scales disconnected.")
            bound = false
            scalesService = null
        }
    }

    @JvmStatic
    fun start(activity: Activity) = activity.run {
        val i = Intent()
        i.component = ComponentName("com.ralderia.scales", "com.ralderia.scales.ScalesService")
        // The application context keeps the binding independent of the activity. True only means
        // the request was accepted; the proxy arrives later in onServiceConnected.
        val b = applicationContext.bindService(i, connection, Context.BIND_AUTO_CREATE)
        Timber.d("ScalesService bind returns $b")
    }


    fun getWeight(deviceNumber: String): Double {
        if (!bound) {
            Timber.e("Scales service not bound")
            return 0.0
        }

        // Falls back to 0.0 when bound is set but the proxy is missing.
        return scalesService?.let {
            Timber.tag("TEST").d("123221")
            it.getWeight(deviceNumber)
        } ?: run {
            Timber.e("Scales service not init")
            0.0
        }
    }

    fun registryDevice(id: String, ip: String) {
        if (!bound) {
            Timber.e("Scales service not bound")
            return
        }
        return scalesService?.regestryDevice(id, ip) ?: Unit

    }

    fun removeDevice(id: String) {
        if (!bound) {
            Timber.e("Scales service not bound")
            return
        }
        return scalesService?.remoteDevice(id) ?: Unit

    }

    fun getDeviceById(id: String): String? {
        if (!bound) {
            Timber.e("Scales service not bound")
            return null
        }
        return scalesService?.getDeviceById(id)
    }

    fun getDeviceList(): MutableMap<Any?, Any?>? {
        if (!bound) {
            Timber.e("Scales service not bound")
            return null
        }
        return scalesService?.deviceList
    }
}
