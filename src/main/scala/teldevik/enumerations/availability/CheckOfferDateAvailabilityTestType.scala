/*
 * Nine unnamed test-scenario values; Enumeration takes each name from its field identifier.
 */
package teldevik.enumerations.availability

object CheckOfferDateAvailabilityTestType extends Enumeration {
  /**
   * Ids follow declaration order, so BaseTest is 0.
   */
  val BaseTest = Value
  val SoldOut = Value
  val NotAvailable = Value
  val PartnerSupplierBranchIdUnrecognized = Value
  val PartnerActivityIdUnrecognized = Value
  val PartnerOfferIdUnrecognized = Value
  val DateSpan = Value
  val Freesell = Value
  val AuthenticationHeaderInvalid = Value
}
