/*
 * Immutable pair of string identifiers, compared by value, unvalidated.
 */
package teldevik.models.request

case class ReleaseSaleRequest(partnerSupplierBranchId: String, partnerSaleId: String)
