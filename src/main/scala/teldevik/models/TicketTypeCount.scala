/*
 * Pairs a partner ticket type id with three separate integer counts.
 */
package teldevik.models

case class TicketTypeCount(partnerTicketTypeId: String, count: Int, travelerCount: Int, voucherCount: Int)
