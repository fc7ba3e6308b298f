/*
 * Writes each log entry by handing list2Message the message, the caller's map and the current
 * thread's context properties, in that order. Context properties live in a per-thread LogContext
 * that holds a random contextId until clearLogContext discards it.
 */
package com.ixrezo.lx.common.logging

import java.util.UUID

import com.ixrezo.lx.common.logging.formatter.SplunkLoggingFormatter
import com.ixrezo.lx.common.logging.loggers.LxLoggerImpl

trait LxLoggingImpl extends LxLogging with LxLoggerImpl with SplunkLoggingFormatter {

  override def logDebug(message: String, map: Map[String, String] = Map.empty) {
    logger.debug(list2Message(List(
      Map("message" -> message),
      map,
      contextProperties)))
  }

  override def logInfo(message: String, map: Map[String, String] = Map.empty) {
    logger.info(list2Message(List(
      Map("message" -> message),
      map,
      contextProperties)))
  }

  override def logWarn(message: String, map: Map[String, String] = Map.empty) {
    logger.warn(list2Message(List(
      Map("message" -> message),
      map,
      contextProperties)))
  }

  override def logError(message: String, map: Map[String, String] = Map.empty) {
    logger.error(list2Message(List(
      Map("message" -> message),
      map,
      contextProperties)))
  }

  override def logException(message: String, exception: Throwable, map: Map[String, String] = Map.empty) {
    // Each stack frame becomes its own "x" entry inside a raw JSON prefix, so frames a and b give
    // raw:{"stack":[{"x":"a"},{"x":"b"}]}.
    logger.error(list2Message(List(
      Map("message" -> message,
        "stack" -> exception.getStackTrace.map(_.toString).mkString("raw:{\"stack\":[{\"x\":\"", "\"},{\"x\":\"", "\"}]}")),
      map,
      contextProperties)),
      exception)
  }

  override def logMetric(map: Map[String, String]) {
    // Metrics go to a separate logger, tagged with category "metrics" and without context
    // properties.
    metricsLogger.info(list2Message(List(
      Map("category" -> "metrics"),
      map)))
  }

  override protected def addLogProperty(key: String, value: String) {
    LxLoggingImpl.addProperty(key, value)
  }

  override protected def clearLogContext() {
    LxLoggingImpl.clearLogContext()
  }

  protected def contextProperties = {
    LxLoggingImpl.contextProperties
  }
}

private object LxLoggingImpl {
  def addProperty(key: String, value: String) {
    threadLogContext.get.add(key, value)
  }

  def contextProperties = {
    threadLogContext.get().toLogMap
  }

  def clearLogContext() {
    // Removing the entry makes the next get build a fresh LogContext with a new contextId.
    threadLogContext.remove()
  }

  private class LogContext {
    private object Key {
      val contextId = "contextId"
    }

    /**
     * Lazy, so the contextId is made on first add or toLogMap; adding the key "contextId"
     * overwrites it.
     */
    private lazy val propertiesMap = scala.collection.mutable.Map[String, String](Key.contextId -> newRandomUniqueId)

    def add (key: String, value: String) {
      propertiesMap += (key -> value)
    }

    def toLogMap:Map[String, String] = {
      propertiesMap.toMap
    }

    private def newRandomUniqueId: String = {
      // A UUID with its hyphens removed, giving 32 hex characters.
      UUID.randomUUID.toString.replace("-", "")
    }
  }

  private lazy val threadLogContext = new ThreadLocal[LogContext]() {
    override def initialValue = new LogContext
  }
}
