/*
 * Contract for turning key-value maps, and lists of them, into log message strings.
 */
package com.ixrezo.lx.common.logging.formatter

trait LoggingFormatter {

  def separator: String

  def map2Message(m: Map[String, String]): String

  def list2Message(logMaps: List[Map[String,String]]): String

}
