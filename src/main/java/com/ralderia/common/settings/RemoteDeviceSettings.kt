/*
 * Keeps each device's IP as a string preference under its id, so adding an id that is already
 * there replaces its IP.
 */
package com.ralderia.common.settings

import android.content.Context

/**
 * Keeps the registered devices as id -> IP in the shared preferences named [prefName].
 */
class RemoteDeviceSettings(context: Context, prefName: String) {

    private val preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE)

    fun addDevice(id: String, ip: String) {
        preferences.edit().putString(id, ip).apply()
    }

    fun removeDevice(id: String) {
        preferences.edit().remove(id).apply()
    }

    fun getDeviceIpById(id: String): String? {
        return preferences.getString(id, null)
    }

    fun getDeviceList(): Map<String, String> {
        // Every entry in the preference file is returned and turned into a string.
        return preferences.all.mapValues { it.value.toString() }
    }
}
