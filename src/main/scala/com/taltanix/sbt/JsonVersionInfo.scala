/*
 * Holds fixed build metadata for the json artifact: its name, its version, its Scala and sbt
 * versions, its commit and its build time; toString formats all of them once as a single line of
 * label: value pairs.
 */
package com.taltanix.sbt

// scalastyle:off
case object JsonVersionInfo {
  val name = "json"
  val version = "1.4.0-20180309T222743"
  val scalaVersion = "2.11.8"
  val sbtVersion = "0.13.8"
  val gitHeadCommit = "8ab4b1b7b93948cb9ef53109a31f2ae0eb2cdd5f"
  val builtAtString = "2018-03-09 22:28:24.244"
  val builtAtMillis = 1520634504244L

  override val toString: String = {
    "name: %s, version: %s, scalaVersion: %s, sbtVersion: %s, gitHeadCommit: %s, builtAtString: %s, builtAtMillis: %s" format (
      name, version, scalaVersion, sbtVersion, gitHeadCommit, builtAtString, builtAtMillis)
  }
}
// scalastyle:on
