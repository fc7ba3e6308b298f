/*
 * Declares an empty case class with no fields or members.
 */
package com.ixrezo.lx.common.logging.loggers

case class MetricsLogger()
