/*
 * Five status values whose string names match their identifiers exactly.
 */
package teldevik.enumerations.availability

object AvailabilityStatus extends Enumeration {
  /**
   * This alias lets signatures use AvailabilityStatus.Type for values.
   */
  type Type = Value

  val Available = Value("Available")
  val Unavailable = Value("Unavailable")
  val SoldOut = Value("SoldOut")
  val SpecifiedConfigurationUnavailable = Value("SpecifiedConfigurationUnavailable")
  val SpecifiedConfigurationNotAllowed = Value("SpecifiedConfigurationNotAllowed")
}
