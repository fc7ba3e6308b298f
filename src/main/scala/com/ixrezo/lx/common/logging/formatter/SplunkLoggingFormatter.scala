/*
 * Renders each map as key=value pairs joined by a comma and a space, and quotes any value
 * containing a space or comma; list2Message skips empty maps and joins the rest with the same
 * separator.
 */
package com.ixrezo.lx.common.logging.formatter

trait SplunkLoggingFormatter extends LoggingFormatter {

  private val charactersRequiringEscaping: Set[Char] = Set(' ', ',')
  override val separator: String = ", "

  override def list2Message(logMaps: List[Map[String,String]]): String = {
    logMaps.filter(m => m.nonEmpty)
        .map(map2Message)
        .mkString(separator)
  }

  override def map2Message(m: Map[String, String]): String = {
    val rawPrefix = "raw:"
    val rawPrefixIx = rawPrefix.length
    m.map{ case(key, value) =>
      if (value == null) {
        s"$key=null"
      } else {
        // A value starting with raw: is emitted without the prefix and never escaped, e.g. raw:a b
        // gives a b unquoted.
        val v = value.startsWith(rawPrefix) match {
          case true  => value.substring(rawPrefixIx)
          case false => escapeValue(value)
        }
        s"$key=$v"
      }
    }.mkString(separator)
  }

  private def escapeValue(value: String): String = {
    // Double quotes become single quotes before wrapping, e.g. say "hi" renders as "say 'hi'".
    val noNull = Option(value).getOrElse("").replace("\"","'")
    noNull.exists(charactersRequiringEscaping.contains) match  {
      case true  => "\"" + noNull + "\""
      case false => noNull
    }
  }

}
