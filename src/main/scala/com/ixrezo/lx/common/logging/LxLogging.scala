/*
 * Logging contract with plain, exception and metric entries, each taking an optional map of extra
 * fields, plus protected calls for managing the log context.
 */
package com.ixrezo.lx.common.logging

protected trait LxLogging {
  def logDebug(message: String, map: Map[String, String] = Map.empty)

  def logInfo(message: String, map: Map[String, String] = Map.empty)

  def logWarn(message: String, map: Map[String, String] = Map.empty)

  def logError(message: String, map: Map[String, String] = Map.empty)

  /**
   * The exception goes in as well as the message.
   */
  def logException(message: String, exception: Throwable, map: Map[String, String] = Map.empty)

  def logMetric(map: Map[String, String])

  protected def addLogProperty(key: String, value: String)

  protected def clearLogContext()
}
