/*
 * Immutable lookup key for one sale: a branch identifier plus a partner sale identifier.
 */
package teldevik.models.request

case class GetSaleRequest(
  partnerSupplierBranchId: String,
  partnerSaleId:           String
)
