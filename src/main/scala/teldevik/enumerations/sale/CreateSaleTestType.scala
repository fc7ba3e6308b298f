package teldevik.enumerations.sale

/**
 * This allows users to send special test header "mode:XXX" to force certain error conditions in
 * some services to facilitate partner development
 */
object CreateSaleTestType extends Enumeration {
  /**
   * Names are the val names and ids run from 0 in this order, so renaming or reordering changes
   * both.
   */
  val BaseTest = Value
  val PartnerSupplierBranchIdUnrecognized = Value
  val PartnerActivityIdUnrecognized = Value
  val PartnerOfferIdUnrecognized = Value
  val PartnerTicketTypeIdUnrecognized = Value
  val PerGroupVBP = Value
  val ThisConfigurationNotAvailable = Value

} //7 values
