package com.ixrezo.lx.common.dispatch

/***
  * Utility methods for dealing with HTTP.
  */
object HttpUtility {
  /**
   * Strips at most one leading and one trailing slash per segment, so joinUri("/a/", "b") gives
   * "a/b".
   */
  def joinUri(strings: String*): String = {
    strings map { s =>
      s.replaceAll("^/|/$", "")
    } mkString "/"
  }
}
