/*
 * Turns a raw sale ticket, whose status and redemption time are still strings, into a typed ticket
 * holding a PartnerTicketStatus value and a Joda DateTime. GetSaleTicket.apply checks both
 * optional fields, records a message for each one that fails, and throws one MappingException
 * listing every failure; otherwise the remaining fields are copied through unchanged.
 */
package teldevik.models.response.sale

import org.joda.time.DateTime
import org.json4s.MappingException
import teldevik.enumerations.sale.PartnerTicketStatus

import scala.collection.mutable.ListBuffer

/**
 * Untyped input to GetSaleTicket.apply; a None status or redemption time is never an error.
 */
case class GetSaleTicketBasic(
                         ticketId                    :  String,
                         partnerTicketId             :  String,
                         partnerTicketStatus         :  Option[String],
                         partnerTicketBarcode        :  Option[String],
                         utcTicketRedemptionDateTime :  Option[String]
                         )

case class GetSaleTicket(
                         ticketId                    :  String,
                         partnerTicketId             :  String,
                         partnerTicketStatus         :  Option[PartnerTicketStatus.Value],
                         partnerTicketBarcode        :  Option[String],
                         utcTicketRedemptionDateTime :  Option[DateTime]
                         )

// Builds a typed ticket from the raw one, collecting all parse errors into one MappingException
object GetSaleTicket{
  def apply(basic: GetSaleTicketBasic): GetSaleTicket = {
    // Messages are gathered here so that both fields are checked before anything is thrown.
    val getSaleTicketExceptions: ListBuffer[String] = new ListBuffer[String]()

    val utcTicketRedemptionDateTime: Option[DateTime] = {
      basic.utcTicketRedemptionDateTime.isDefined match {
        case true => {
          try {
            Some(DateTime.parse(basic.utcTicketRedemptionDateTime.get))
          }
          catch {
            // An unparsable string adds a message and yields None, but the throw further down
            // stops that None from being used.
            case iae: IllegalArgumentException => {
              getSaleTicketExceptions += s"dateTime field could not be parsed to a dateTime from utcTicketRedemptionDateTime value: ${basic.utcTicketRedemptionDateTime.get}"
              None
            }
          }
        }
        case false => None
      }
    }

    val partnerTicketStatus: Option[PartnerTicketStatus.Value] = basic.partnerTicketStatus.isDefined match {
      case true => {
        // Both sides are lowercased, so any casing of an enumeration value's name matches it.
        val ticketStatus = PartnerTicketStatus.values.find( v => v.toString.toLowerCase == basic.partnerTicketStatus.get.toLowerCase )

        ticketStatus.isEmpty match {
          case true => {
            getSaleTicketExceptions += s"'partnerTicketStatus' of ${basic.partnerTicketStatus.get} did not match a valid " +
              s"Partner Ticket Status Type of: (${PartnerTicketStatus.values.mkString(", ")})"
            // ticketStatus is None on this branch.
            ticketStatus
          }
          case false => ticketStatus
        }
      }
      case false => None
    }

    // Thrown only after both checks, so one exception reports every bad field, with messages
    // joined by a comma and newline.
    if( getSaleTicketExceptions.nonEmpty){
      throw new MappingException( getSaleTicketExceptions.mkString(", \n") )
    }

    // ticketId, partnerTicketId and the barcode pass through unchecked.
    GetSaleTicket(
      ticketId                     = basic.ticketId,
      partnerTicketId              = basic.partnerTicketId,
      partnerTicketStatus          = partnerTicketStatus,
      partnerTicketBarcode         = basic.partnerTicketBarcode,
      utcTicketRedemptionDateTime  = utcTicketRedemptionDateTime
    )
  }

}
