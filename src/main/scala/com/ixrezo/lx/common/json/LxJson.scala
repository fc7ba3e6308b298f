/*
 * Converts between JSON strings and Scala objects with json4s and Jackson, using BigDecimal for
 * decimals plus shared and caller-supplied serializers. Failed parses are logged, then rethrown.
 */
package com.ixrezo.lx.common.json

import com.ixrezo.lx.common.logging.LxLoggingImpl
import org.json4s.jackson.Serialization
import org.json4s.{DefaultFormats, MappingException, Serializer}
import teldevik.utils.SerializationFormats

class LxJson(extraSerializers: List[Serializer[_]]) extends LxLoggingImpl {
  implicit val formats = DefaultFormats.withBigDecimal ++ SerializationFormats.all ++ extraSerializers

  def fromJsonString[CC](json: String)(implicit m: Manifest[CC]): CC = {
    try {
      // Characters below space, such as newlines and tabs, are stripped first, so "{\n\"a\":1}" is
      // parsed as "{\"a\":1}".
      Serialization.read[CC](json.filter(_ >= ' ').mkString)
    } catch {
      case me: MappingException => {
        // Newlines are flattened so the mapping error stays on one log line.
        logError(me.getMessage.replace("\n", " - "))
        throw me
      }
      case e: Exception => {
        logException("Failed parsing json.", e, Map("source" -> json))
        throw e
      }
    }
  }

  def toJsonString[CC <: AnyRef](caseClass: CC): String = {
    Serialization.write(caseClass)
  }
}

object LxJson {
  def apply(): LxJson = {
    new LxJson(List.empty)
  }

  def apply(serializers: List[Serializer[_]]): LxJson = {
    new LxJson(serializers)
  }
}
