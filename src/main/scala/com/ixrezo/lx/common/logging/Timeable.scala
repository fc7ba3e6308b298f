/*
 * Runs a by-name action once, reports its elapsed milliseconds to a sink, and returns the action's
 * result.
 */
package com.ixrezo.lx.common.logging

trait Timeable {

    def time[T] (timedAction: => T, resultSink: Long => Unit): T = {
        val start = System.currentTimeMillis
        val result = timedAction
        resultSink(System.currentTimeMillis - start)
        result
    }
}
