/*
 * Holds fixed build metadata as constants, and toString joins all seven into one comma-separated
 * "key: value" line.
 */
package com.taltanix.sbt

case object BuildInfo {
  val name: String = "API Verification Tool"
  val version: String = "2.1.0-20180529T221229-527cfd3-SNAPSHOT"
  val scalaVersion: String = "2.11.8"
  val sbtVersion: String = "0.13.8"
  val gitHeadCommit: String = "527cfd31c3bbde3c7ffba58d83c315d0b86e881f"
  val builtAtString: String = "2018-05-29 22:12:32.754"
  val builtAtMillis: Long = 1527631952754L

  /**
   * Declared as a val, so the string is formatted once when the object initialises.
   */
  override val toString: String = {
    "name: %s, version: %s, scalaVersion: %s, sbtVersion: %s, gitHeadCommit: %s, builtAtString: %s, builtAtMillis: %s" format (
      name, version, scalaVersion, sbtVersion, gitHeadCommit, builtAtString, builtAtMillis
      )
  }
}
