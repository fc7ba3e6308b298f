/*
 * Turns raw, string-typed availability records into typed DateAvailability values. The companion
 * apply parses the date and matches accuracy, status and availability type against their
 * enumerations, ignoring case. It gathers every failure and throws a single MappingException that
 * lists them all, so a caller sees each bad field at once rather than only the first. Capacities
 * are copied across without checks.
 */
package teldevik.models.response.availability

import teldevik.enumerations.availability.{AvailabilityAccuracy, AvailabilityStatus, AvailabilityType}
import org.joda.time.LocalDate
import org.json4s.MappingException

import scala.collection.mutable.ListBuffer

case class DateAvailability(
                       localDate: LocalDate ,
                       accuracy: AvailabilityAccuracy.Type,
                       status: AvailabilityStatus.Type,
                       availableCapacity: Option[Int],
                       maximumCapacity: Option[Int],
                       availabilityType: AvailabilityType.Type
                     )

object DateAvailability {
  def apply(basic: DateAvailabilityBasic): DateAvailability = {

    // Problems are collected here rather than thrown at once, so one bad record reports all of its
    // faulty fields together.
    val dateAvailabilityExceptions = ListBuffer[String]()
    val localDate = try{
      Some(LocalDate.parse(basic.localDate))
    } catch {
      // Joda's LocalDate.parse throws IllegalArgumentException on text it cannot read; the message
      // is recorded and the date becomes None.
      case ex: java.lang.IllegalArgumentException =>{
        dateAvailabilityExceptions += s"localDate field could not be parsed to a localDate from value: ${basic.localDate}"
        None
      }
    }

    // Both sides are lowercased, so "EXACT" and "exact" find the same value; no match leaves None.
    val availabilityAccuracy = AvailabilityAccuracy.values.find(_.toString.toLowerCase == basic.accuracy.toLowerCase)

    if(availabilityAccuracy.isEmpty){
      dateAvailabilityExceptions += s"'accuracy' of ${basic.accuracy} did not match a valid " + s"Availablity Accuracy Type of: (${AvailabilityAccuracy.values.mkString(", ")})"
    }

    val availabilityStatus = AvailabilityStatus.values.find(_.toString.toLowerCase == basic.status.toLowerCase)

    if(availabilityStatus.isEmpty){
      dateAvailabilityExceptions += s"'status' of ${basic.status} did not match a valid " + s"Availablity Status Type of: (${AvailabilityStatus.values.mkString(", ")})"
    }

    val availabilityType = AvailabilityType.values.find(_.toString.toLowerCase == basic.availabilityType.toLowerCase)

    if(availabilityType.isEmpty){
      dateAvailabilityExceptions += s"'availabilityType' of ${basic.availabilityType} did not match a valid " + s"Availablity Type of: (${AvailabilityType.values.mkString(", ")})"
    }

    // check for exceptions
    if (dateAvailabilityExceptions.nonEmpty) {
      // With two bad fields, the exception text has two messages separated by a comma and a line
      // break.
      val exceptionString = dateAvailabilityExceptions.mkString(", \n")
      throw new MappingException(exceptionString)
    } else {
      // Each .get succeeds here because an empty buffer means every parse and lookup above
      // returned Some.
      DateAvailability(localDate.get, availabilityAccuracy.get, availabilityStatus.get, basic.availableCapacity, basic.maximumCapacity, availabilityType.get)
    }
  }
}

/**
 * Unvalidated input, with enumerations and the date held as plain strings.
 */
case class DateAvailabilityBasic(
                                  localDate: String,
                                  accuracy: String,
                                  status: String,
                                  availableCapacity: Option[Int],
                                  maximumCapacity: Option[Int],
                                  availabilityType: String
                                )
