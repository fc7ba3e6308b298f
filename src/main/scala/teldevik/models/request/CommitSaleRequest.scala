/*
 * Immutable case classes nest a sale-commit payload, where partner identifiers wrap a model
 * holding the sale id and its tickets.
 */
package teldevik.models.request

case class CommitSaleRequest(
                              partnerSupplierBranchId: String,
                              partnerSaleId: String,
                              model: CommitSaleRequestModel
                            )

/**
 * Both ticket collections are Sets, so repeated ids or identical ticket entries collapse into one.
 */
case class CommitSaleRequestModel(
                                saleId: String,
                                ticketIds: Set[String],
                                tickets: Set[CommitSaleTicketRequestModel]
                              )

/**
 * Case-class equality compares both fields, so two entries with the same ticketId but different
 * partnerTicketTypeId both stay in the Set.
 */
case class CommitSaleTicketRequestModel(
                                         ticketId: String,
                                         partnerTicketTypeId: String
                                       )
