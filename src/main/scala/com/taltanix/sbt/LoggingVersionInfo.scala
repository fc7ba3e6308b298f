/*
 * Holds fixed build metadata for the logging artifact as constants on one case object, plus a
 * one-line summary string of all of them.
 */
package com.taltanix.sbt

case object LoggingVersionInfo {
  val name = "logging"
  val version = "1.3.0-20180309T222743"
  val scalaVersion = "2.11.8"
  val sbtVersion = "0.13.8"
  val gitHeadCommit = "8ab4b1b7b93948cb9ef53109a31f2ae0eb2cdd5f"
  val builtAtString = "2018-03-09 22:28:24.245"
  val builtAtMillis = 1520634504245L
  /**
   * Formatted once when the object is initialized, listing the fields in declaration order.
   */
  override val toString = "name: %s, version: %s, scalaVersion: %s, sbtVersion: %s, gitHeadCommit: %s, builtAtString: %s, builtAtMillis: %s".format(name, version, scalaVersion, sbtVersion, gitHeadCommit, builtAtString, builtAtMillis)
}
