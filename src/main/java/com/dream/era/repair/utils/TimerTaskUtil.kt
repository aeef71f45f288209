package com.dream.era.repair.utils

import java.util.Timer
import java.util.TimerTask

/**
 * Calls its listener every periodMs, on a timer thread, from start until stop.
 */
class TimerTaskUtil(private val periodMs: Long, private val listener: ITimerTaskListener) {

    interface ITimerTaskListener {
        fun onTimerTick()
    }

    private var timer: Timer? = null

    /** A second start restarts the ticks. */
    @Synchronized
    fun start() {
        stop()
        timer = Timer("TimerTaskUtil", true).apply {
            schedule(object : TimerTask() {
                override fun run() {
                    listener.onTimerTick()
                }
            }, periodMs, periodMs)
        }
    }

    @Synchronized
    fun stop() {
        timer?.cancel()
        timer = null
    }
}
