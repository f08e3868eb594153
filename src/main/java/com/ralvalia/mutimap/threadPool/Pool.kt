/*
 * Runs blocks either on a cached thread pool or on the thread behind a given Looper. It also
 * starts two dedicated HandlerThreads when the object is first used. postToLooper keeps one
 * Handler per Looper in a concurrent map, so later posts to that Looper reuse the same Handler.
 */
package com.ralvalia.mutimap.threadPool

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object Pool {
    private val executor: ExecutorService = Executors.newCachedThreadPool()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val handlers = ConcurrentHashMap<Looper, Handler>()
    private val nLocationThread = HandlerThread("NLocationThread")
    private val gLocationThread = HandlerThread("GLocationThread")

    init {
        nLocationThread.start()
        gLocationThread.start()
    }

    private fun runBlock(block: () -> Unit) = block()

    private fun runPosted(block: () -> Unit) = block()

    fun getGLocationLooper(): Looper = gLocationThread.looper

    fun getCurrentLooper(): Looper {
        // If the calling thread has no Looper, one is prepared for it, but its message loop is not
        // started here.
        return Looper.myLooper() ?: Looper.prepare().let { Looper.myLooper() }!!
    }

    fun submit(block: () -> Unit) {
        executor.submit { runBlock(block) }
    }

    fun postToLooper(looper: Looper, block: () -> Unit) {
        // The lookup and the insert are separate steps, so two racing callers may each build a
        // Handler for the same Looper.
        val hs = handlers[looper] ?: Handler(looper)
        if (!handlers.containsKey(looper)) {
            handlers[looper] = hs
        }
        hs.post { runPosted(block) }
    }
}
