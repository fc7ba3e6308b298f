/*
 * Declares three SLF4J loggers: metrics, partner metrics, and a general logger.
 */
package com.ixrezo.lx.common.logging.loggers

import org.slf4j.Logger

trait LxLogger {
  val metricsLogger: Logger
  val partnerMetricsLogger: Logger
  val logger: Logger
}
