package com.ralderia.scales

import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.os.Process
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ScalesTest {
    private val component = ComponentName("com.ralderia.scales", "com.ralderia.scales.ScalesService")
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var service: ScalesService

    @Before
    fun bind() {
        service = startScales()
    }

    /** Serves each answer to one GET /weight on 127.0.0.1:9888 while [block] runs; returns the request count. */
    private fun serveWeight(vararg answers: Pair<Int, String>, block: () -> Unit): Int {
        // Requests are counted and also index answers, so the first request gets the first pair,
        // the second gets the second, and so on.
        var requests = 0
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 9888), 0)
        server.createContext("/weight") { exchange ->
            val (status, body) = answers[requests++]
            // The bodies are ASCII, so the string length equals the byte count. A length of 0, as
            // for the empty 500 body, makes HttpServer use chunked encoding.
            exchange.sendResponseHeaders(status, body.length.toLong())
            exchange.responseBody.use { it.write(body.toByteArray()) }
        }
        server.start()
        try {
            block()
        } finally {
            // stop(0) closes the port at once, so later reads in the same test find nothing
            // listening.
            server.stop(0)
        }
        return requests
    }

    @Test
    fun startsWithHiltAndBindsTheService() {
        assertTrue(app is ScalesApplication)
        assertNotNull(service.scalesWeightService)
        // With a null intent the service still asks to be restarted.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1))
        // The binder is local, so asInterface gives the service's own object, and its pid is the
        // test's own process.
        assertEquals(Process.myPid(), IRemoteService.Stub.asInterface(service.onBind(Intent())).pid)
        // The empty map shows that no devices carry over from an earlier test.
        assertEquals(emptyMap<String, String>(), Scales.getDeviceList())
    }

    @Test
    fun registersAndLooksUpScales() {
        Scales.registryDevice("a", "127.0.0.2")
        Scales.registryDevice("b", "127.0.0.3")
        assertEquals(mapOf("a" to "127.0.0.2", "b" to "127.0.0.3"), Scales.getDeviceList())
        assertEquals("127.0.0.2", Scales.getDeviceById("a"))
        assertEquals("127.0.0.3", Scales.getDeviceById("b"))
        assertNull(Scales.getDeviceById("c"))
        // The client stores devices in the preferences named scales, with the id as key and the IP
        // as value.
        assertEquals("127.0.0.2", app.getSharedPreferences("scales", 0).getString("a", null))
    }

    @Test
    fun removesAScale() {
        Scales.registryDevice("a", "127.0.0.2")
        Scales.registryDevice("b", "127.0.0.3")
        Scales.removeDevice("a")
        assertEquals(mapOf("b" to "127.0.0.3"), Scales.getDeviceList())
        assertNull(Scales.getDeviceById("a"))
        assertEquals("127.0.0.3", Scales.getDeviceById("b"))
    }

    @Test
    fun anUnboundClientDoesNotReachTheService() {
        // Disconnecting every bound connection makes the client act unbound. After that it returns
        // null or 0.0, and the registration never reached the service.
        shadowOf(app).boundServiceConnections.forEach { it.onServiceDisconnected(component) }
        Scales.registryDevice("a", "127.0.0.2")
        assertNull(Scales.getDeviceById("a"))
        assertNull(Scales.getDeviceList())
        assertEquals(0.0, Scales.getWeight("a"), 0.0)
        assertNull(service.scalesFactory.getDeviceById("a"))
    }

    @Test
    fun readsTheWeightOfARegisteredScale() {
        Scales.registryDevice("s1", "127.0.0.1")
        // The two answers are served in order, so consecutive reads give 12.5 and then 3.25.
        serveWeight(200 to "12.5", 200 to "3.25") {
            assertEquals(12.5, Scales.getWeight("s1"), 0.0)
            assertEquals(3.25, Scales.getWeight("s1"), 0.0)
        }
    }

    @Test
    fun aFailedReadGivesZero() {
        Scales.registryDevice("s1", "127.0.0.1")
        val requests = serveWeight(500 to "") {
            assertEquals(0.0, Scales.getWeight("s1"), 0.0)
            // The failed read is logged with a message that starts with Print exception.
            assertTrue(ShadowLog.getLogs().any { it.msg.startsWith("Print exception") })
            // An unknown id reads 0.0 without contacting the server, which is why only one request
            // is counted.
            assertEquals(0.0, Scales.getWeight("unknown"), 0.0)
        }
        assertEquals(1, requests)
        // Nothing listens on the scale's port any more.
        assertEquals(0.0, Scales.getWeight("s1"), 0.0)
    }
}
