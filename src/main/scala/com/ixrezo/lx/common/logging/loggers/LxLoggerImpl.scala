/*
 * Creates the loggers eagerly: the two metrics loggers are named by their marker classes, and the
 * general one by the runtime class that mixes this trait in.
 */
package com.ixrezo.lx.common.logging.loggers

import org.slf4j.{Logger, LoggerFactory}

trait LxLoggerImpl extends LxLogger {
  val metricsLogger: Logger = LoggerFactory.getLogger(classOf[MetricsLogger])
  val partnerMetricsLogger: Logger = LoggerFactory.getLogger(classOf[PartnerMetricsLogger])
  val logger: Logger = LoggerFactory.getLogger(this.getClass)
}
