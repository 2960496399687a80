/*
 * Runs Scales on Robolectric, which binds no service by itself. startScales creates ScalesService
 * and registers its binder, then starts the client and runs the main looper so the binding
 * completes. ScalesTest calls it before every test. The example registers one device, taking its
 * id and IP from system properties, prints the device list, the device's IP and its weight, then
 * removes it and prints the list again.
 */
package com.ralderia.scales

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Plays the part of Android that Robolectric leaves out: it creates no service on bind, so this
 * creates ScalesService and hands its binder over; then a plain activity starts Scales.
 */
fun startScales(): ScalesService {
    val service = Robolectric.buildService(ScalesService::class.java).create().get()
    // After this, a bindService call for this component gets this binder and invokes its
    // connection.
    shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
        ComponentName("com.ralderia.scales", "com.ralderia.scales.ScalesService"),
        service.onBind(Intent())
    )
    Scales.start(Robolectric.buildActivity(Activity::class.java).setup().get())
    // Robolectric queues onServiceConnected on the main looper, so idling it leaves Scales bound
    // before startScales returns.
    shadowOf(Looper.getMainLooper()).idle()
    return service
}

/** The example client app, left out of the test run: mvn -q test -Dtest=ScalesExample -Did=ID -Dip=IP */
@RunWith(RobolectricTestRunner::class)
class ScalesExample {
    @Test
    fun run() {
        // Without -Did and -Dip, the device is scale1 at 127.0.0.1.
        val id = System.getProperty("id", "scale1")
        startScales()
        Scales.registryDevice(id, System.getProperty("ip", "127.0.0.1"))
        println("Scales: ${Scales.getDeviceList()}")
        println("IP of $id: ${Scales.getDeviceById(id)}")
        println("Weight of $id: ${Scales.getWeight(id)}")
        Scales.removeDevice(id)
        println("Scales after removing $id: ${Scales.getDeviceList()}")
    }
}
