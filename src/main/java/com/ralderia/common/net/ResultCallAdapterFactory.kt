/*
 * Lets a Retrofit API method hand back a Result instead of throwing. Retrofit asks get() about
 * each method's return type, and for Call<Result<X>> it gets an adapter that has the converter
 * parse X and wraps the raw Call in ResultCall. ResultCall reports every outcome, whether from
 * execute or enqueue, as a successful Response that carries a Result, so the error travels inside
 * that Result. Each failure first goes through failure(), which passes the exception's class to
 * errorHandler.
 */
package com.ralderia.common.net

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

import okhttp3.Request
import okio.Timeout

import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Lets an API method return Call<Result<T>> or, as a suspend fun, Result<T>: a 2xx answer gives
 * Result.success with the parsed body; an HTTP error status (HttpException), a body that can't be
 * parsed or a failed connection gives Result.failure, and its exception type goes to [errorHandler].
 */
class ResultCallAdapterFactory(private val errorHandler: ResultErrorHandler) : CallAdapter.Factory() {

    override fun get(
        returnType: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): CallAdapter<*, *>? {
        // Returning null lets Retrofit try the next factory, so other return types are left alone;
        // a suspend fun returning Result<User> reaches here as Call<Result<User>>.
        if (getRawType(returnType) != Call::class.java) return null
        // For Call<Result<User>>, resultType is Result<User> and bodyType is User, which
        // responseType gives the converter to parse.
        val resultType = getParameterUpperBound(0, returnType as ParameterizedType)
        if (getRawType(resultType) != Result::class.java) return null
        val bodyType = getParameterUpperBound(0, resultType as ParameterizedType)
        return object : CallAdapter<Any, Call<Result<Any>>> {
            override fun responseType(): Type = bodyType
            override fun adapt(call: Call<Any>): Call<Result<Any>> = ResultCall(call)
        }
    }

    private fun <T> failure(e: Throwable): Result<T> {
        errorHandler.handleException(e::class.java)
        return Result.failure(e)
    }

    /**
     * A 2xx answer with no body, such as 204, also becomes a failure carrying an HttpException,
     * because Result.success needs a non-null body.
     */
    private fun <T> result(response: Response<T>): Result<T> {
        val body = response.body()
        return if (response.isSuccessful && body != null) Result.success(body)
        else failure(HttpException(response))
    }

    private inner class ResultCall<T>(private val delegate: Call<T>) : Call<Result<T>> {
        override fun enqueue(callback: Callback<Result<T>>) {
            // Taken on the thread that calls enqueue, so answer() can tell whether the callback
            // arrives on another thread.
            val caller = Thread.currentThread()
            delegate.enqueue(object : Callback<T> {
                override fun onResponse(call: Call<T>, response: Response<T>) = answer(result(response))

                override fun onFailure(call: Call<T>, t: Throwable) = answer(failure(t))

                /**
                 * Waits until a suspend call has suspended: Retrofit hands an answer that comes sooner
                 * straight back, boxed, where Kotlin reads a Result unboxed.
                 */
                fun answer(result: Result<T>) {
                    // When the callback runs on the caller's own thread, or the caller's stack has
                    // no retrofit2.KotlinExtensions frame, the loop ends at once; otherwise it
                    // yields until those frames are gone.
                    while (caller != Thread.currentThread() &&
                        caller.stackTrace.any { it.className == "retrofit2.KotlinExtensions" }
                    ) Thread.yield()
                    // This always reports success, so the wrapped callback's onFailure is never
                    // called here; the error travels inside the Result.
                    callback.onResponse(this@ResultCall, Response.success(result))
                }
            })
        }

        /**
         * An exception thrown by delegate.execute(), such as a failed connection, becomes
         * Result.failure, and an HTTP answer goes through result() just as in enqueue.
         */
        override fun execute(): Response<Result<T>> =
            Response.success(runCatching { delegate.execute() }.fold(::result, ::failure))

        /**
         * Wraps a clone of the delegate, so the copy keeps the Result handling and can run again.
         */
        override fun clone(): Call<Result<T>> = ResultCall(delegate.clone())
        /**
         * These members pass straight to the delegate, so cancelling or inspecting the wrapper
         * acts on the underlying request.
         */
        override fun request(): Request = delegate.request()
        override fun timeout(): Timeout = delegate.timeout()
        override fun isExecuted(): Boolean = delegate.isExecuted
        override fun isCanceled(): Boolean = delegate.isCanceled
        override fun cancel() = delegate.cancel()
    }
}
