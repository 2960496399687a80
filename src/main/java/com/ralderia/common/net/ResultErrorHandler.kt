/*
 * Receives the class of each exception that ResultCallAdapterFactory turns into a failure.
 */
package com.ralderia.common.net

import java.lang.reflect.Type

interface ResultErrorHandler {
    fun handleException(type: Type)
}
