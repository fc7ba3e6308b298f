/*
 * Immutable record of three strings; nothing validates their content.
 */
package teldevik.models.request

case class ReleaseCancellationRequest(
  partnerSupplierBranchId: String,
  partnerSaleId: String,
  cancellationCode: String
)
