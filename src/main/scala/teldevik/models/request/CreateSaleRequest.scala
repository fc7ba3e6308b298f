/*
 * Immutable data shapes for a sale-creation request, pairing a branch identifier with the sale
 * details.
 */
package teldevik.models.request

import teldevik.models.{TicketTypeCount, Guest}
import org.joda.time.LocalDate

case class CreateSaleRequest(
  partnerSupplierBranchId: String,
  model:                   CreateSaleRequestModel
)

/**
 * ticketTypes and guests are Sets, so equal entries collapse into one; additionalCriteria defaults
 * to an empty list when omitted.
 */
case class CreateSaleRequestModel(
  referenceId:         String,
  partnerActivityId:   String,
  partnerOfferId:      String,
  localDate:           LocalDate,
  ticketTypes:         Set[TicketTypeCount],
  guests:              Set[Guest],
  holdDurationSeconds: Int,
  additionalCriteria:  List[Map[String, Any]] = List.empty
)
