/*
 * Implements ResultErrorHandler by only logging a Timber warning that names the reported Type.
 */
package com.ralderia.scales.net

import com.ralderia.common.net.ResultErrorHandler

import java.lang.reflect.Type

import javax.inject.Inject

import timber.log.Timber

class ScalesErrorHandler @Inject constructor() : ResultErrorHandler {
    override fun handleException(type: Type) {
        Timber.w("Print exception $type")
    }
}
