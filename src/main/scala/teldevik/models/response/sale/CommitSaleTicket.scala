/*
 * Turns a raw commit-sale ticket, whose status is free text, into a typed ticket whose status is a
 * PartnerTicketStatus value. The companion apply matches the text against the enumeration names,
 * records a message when nothing matches, and throws one MappingException with all recorded
 * messages before building the result. A missing status stays None and raises nothing.
 */
package teldevik.models.response.sale

import teldevik.enumerations.sale.PartnerTicketStatus
import org.json4s.MappingException

import scala.collection.mutable.ListBuffer

case class CommitSaleTicketBasic(ticketId: String,
                            partnerTicketId: String,
                            partnerTicketStatus: Option[String],
                            partnerTicketBarcode: Option[String])

case class CommitSaleTicket(ticketId: String,
                            partnerTicketId: String,
                            partnerTicketStatus: Option[PartnerTicketStatus.Value],
                            partnerTicketBarcode: Option[String])

object CommitSaleTicket {

  // Maps the raw status string to PartnerTicketStatus (case-insensitive); throws MappingException if it matches none
  def apply(basic: CommitSaleTicketBasic): CommitSaleTicket = {
    // Messages are gathered here so they can be joined into one exception; only the status check
    // adds to it.
    val commitSaleTicketExceptions = new ListBuffer[String]()

    val partnerTicketStatus = {
      if (basic.partnerTicketStatus.isDefined) {
        // Both sides are lowercased, so a match ignores case; the first equal name wins.
        val ticketStatus = PartnerTicketStatus.values.find(value => value.toString.toLowerCase == basic.partnerTicketStatus.get.toLowerCase)

        if (ticketStatus.isEmpty) {
          commitSaleTicketExceptions += s"'partnerTicketStatus' of ${basic.partnerTicketStatus.get} did not match a valid Partner Ticket Status Type of: (${PartnerTicketStatus.values.mkString(", ")})"
        }
        ticketStatus
      } else {None}
    }

    // Throwing before construction means no ticket is ever built with an unmatched status.
    if (commitSaleTicketExceptions.nonEmpty) {
      val exceptionString = commitSaleTicketExceptions.mkString(", \n")
      throw new MappingException(exceptionString)
    }

    CommitSaleTicket(
      ticketId = basic.ticketId,
      partnerTicketId = basic.partnerTicketId,
      partnerTicketStatus = partnerTicketStatus,
      partnerTicketBarcode = basic.partnerTicketBarcode
    )
  }
}
