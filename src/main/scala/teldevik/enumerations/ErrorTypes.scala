/*
 * Lists the error kinds as unnamed values, so each value's string form is its field name and ids
 * count from zero in declaration order.
 */
package teldevik.enumerations

object ErrorTypes extends Enumeration {
  /**
   * The alias lets other code name an error kind as ErrorTypes.Type.
   */
  type Type = Value
  val UnableToProcessRequest = Value
  val PartnerSupplierBranchIdUnrecognized = Value
  val PartnerActivityIdUnrecognized = Value
  val PartnerOfferIdUnrecognized = Value
  val PartnerTicketTypeIdUnrecognized = Value
  val SaleServiceUnavailable = Value
  val ThisConfigurationNotAvailable = Value
  val ThisConfigurationNotSupported = Value
  val SaleNotFound = Value
  val SaleExpired = Value
  val SaleNotCancellable = Value
  val SaleAlreadyCancelled = Value
  val SaleNotCommitted = Value
  val SaleAlreadyStarted = Value
  val SaleAlreadyRedeemed = Value
  val CancellationNotCreated = Value
}
