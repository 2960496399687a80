/*
 * Exposes scale operations to other processes through the AIDL binder returned from onBind. Weight
 * reads go through the injected ScalesWeightService, while device registration and lookup go
 * straight to the injected ScalesApiFactory. Hilt injects both in super.onCreate, which runs
 * before onBind.
 */
package com.ralderia.scales

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.ralderia.scales.net.ScalesApiFactory
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.runBlocking
import timber.log.Timber

@AndroidEntryPoint(Service::class)
class ScalesService : Hilt_ScalesService() {

    @Inject
    lateinit var scalesFactory: ScalesApiFactory

    @Inject
    lateinit var scalesWeightService: ScalesWeightService

    private val binder: IRemoteService.Stub = object : IRemoteService.Stub() {
        override fun getPid(): Int {
            return android.os.Process.myPid()
        }

        override fun getWeight(deviceNumber: String): Double {
            // Binder calls arrive on a binder thread, so runBlocking holds that thread until the
            // suspend weight read returns, giving the synchronous result the AIDL method needs.
            return runBlocking {
                scalesWeightService.weight(deviceNumber)
            }
        }

        override fun regestryDevice(id: String, ip: String) {
            return scalesFactory.registerDevice(id, ip)
        }

        override fun remoteDevice(id: String) {
            return scalesFactory.removeDevice(id)
        }

        override fun getDeviceById(id: String): String? {
            return scalesFactory.getDeviceById(id)
        }

        override fun getDeviceList(): Map<String, String>? {
            return scalesFactory.getDeviceList()
        }
    }

    override fun onCreate() {
        super.onCreate()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_STICKY asks the system to recreate the started service after it is killed.
        return START_STICKY
    }

    override fun onBind(intent: Intent): IBinder {
        Timber.v("Binding scales process...")
        return binder
    }
}
