/*
 * Two type values named in lowercase; withName matching is case-sensitive.
 */
package teldevik.enumerations.availability

object AvailabilityType extends Enumeration {
  type Type = Value

  val freesell = Value("freesell")
  val limited = Value("limited")
}
