/*
 * Converts case classes to and from JSON strings with json4s on Jackson. An implicit Formats reads
 * decimal numbers as BigDecimal and adds serializers for Joda DateTime, LocalDate and LocalTime.
 * Those serializers read JSON strings into values, turn JSON null into null, and write DateTime in
 * UTC.
 */
package teldevik.utils

import org.joda.time.{DateTimeZone, DateTime, LocalDate, LocalTime}
import org.joda.time.format.ISODateTimeFormat
import org.json4s.JsonAST.{JNull, JString}
import org.json4s.jackson.Serialization.write
import org.json4s.jackson.Serialization.read
import org.json4s.{CustomSerializer, DefaultFormats, Formats, Serializer}

object LxJson {
  /**
   * The three custom serializers are appended, so both read and write use them.
   */
  implicit val formats: Formats = DefaultFormats.withBigDecimal ++ SerializationFormats.all
  /**
   * The Manifest lets read recover the target type at runtime.
   */
  def fromJsonString[CC](json: String)(implicit m: Manifest[CC]): CC = read(json)
  def toJsonString[CC <: AnyRef](caseClass: CC): String = write(caseClass)
}

object SerializationFormats {
  // ISO date-time parser; parsed values are returned in UTC
  def dateTimeFormatter = ISODateTimeFormat.dateTimeParser().withZoneUTC()
  def all: List[Serializer[_]] = List(DateTimeSerializer, LocalDateSerializer, LocalTimeSerializer)
}

case object DateTimeSerializer extends CustomSerializer[DateTime](format => (
  {
    case JString(s) => DateTime.parse(s, SerializationFormats.dateTimeFormatter)
    case JNull => null
  },
  {
    // Converting first means 12:00+02:00 is written as 10:00:00.000Z.
    case x: DateTime => JString(x.toDateTime(DateTimeZone.UTC).toString)
  }
))

case object LocalDateSerializer extends CustomSerializer[LocalDate](format => (
  {
    case JString(s) => LocalDate.parse(s)
    case JNull => null
  },
  {
    // toString gives ISO yyyy-MM-dd, which LocalDate.parse reads back.
    case x: LocalDate => JString(x.toString)
  }
))

case object LocalTimeSerializer extends CustomSerializer[LocalTime](format => (
  {
    case JString(s) => LocalTime.parse(s)
    case JNull => null
  },
  {
    case x: LocalTime => JString(x.toString)
  }
))
