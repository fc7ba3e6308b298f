/*
 * Immutable value pairing branch and sale identifiers with a cancellation code.
 */
package teldevik.models.request

case class CommitCancellationRequest(
  partnerSupplierBranchId: String,
  partnerSaleId: String,
  cancellationCode: String
)
