/*
 * Case classes carry partner branch and sale ids plus a nested hold duration.
 */
package teldevik.models.request

case class CreateCancellationRequest(partnerSupplierBranchId: String,
                                     partnerSaleId: String,
                                     model: CreateCancellationRequestModel)

/**
 * No range check, so zero or negative seconds are accepted.
 */
case class CreateCancellationRequestModel(holdDurationSeconds: Int)
