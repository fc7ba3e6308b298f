/*
 * Enumerates two accuracy values, Exact and Cached, as string-named constants.
 */
package teldevik.enumerations.availability

object AvailabilityAccuracy extends Enumeration {
  type Type = Value

  val Exact = Value("Exact")
  val Cached = Value("Cached")
}
