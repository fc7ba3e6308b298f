/*
 * Turns a sale response whose fields arrive as plain strings into a typed GetSaleResponse by
 * checking the header, tickets, redemption time, sale status and barcode symbology. Each failed
 * check adds a message to one shared buffer instead of throwing at once, so a single call reports
 * every problem together. Only after all checks have run does apply throw one MappingException
 * that joins the messages; otherwise it builds the typed response.
 */
package teldevik.models.response.sale

import teldevik.enumerations.sale.{BarcodeFormat, PartnerSaleStatus}
import teldevik.exceptions.ResponseHeaderException
import teldevik.models.response.{ResponseHeader, ResponseHeaderBasic}
import org.joda.time.DateTime
import org.json4s.MappingException

import scala.collection.mutable.ListBuffer

/**
 * Unvalidated form: status, symbology and redemption time are still raw strings here.
 */
case class GetSaleResponseBasic(responseHeader: ResponseHeaderBasic,
                                partnerSupplierBranchId: String,
                                partnerSaleId: String,
                                partnerSaleStatus: String,
                                partnerBarcodeSymbology: Option[String],
                                partnerSaleBarcode: Option[String],
                                utcSaleRedemptionDateTime: Option[String],
                                partnerTickets: Option[Set[GetSaleTicketBasic]])

case class GetSaleResponse(responseHeader: ResponseHeader,
                           partnerSupplierBranchId: String,
                           partnerSaleId: String,
                           partnerSaleStatus: PartnerSaleStatus.Value,
                           partnerBarcodeSymbology: Option[BarcodeFormat.Value],
                           partnerSaleBarcode: Option[String],
                           utcSaleRedemptionDateTime: Option[DateTime],
                           partnerTickets: Option[Set[GetSaleTicket]])
  object GetSaleResponse {
    def apply(basic: GetSaleResponseBasic): GetSaleResponse = {

      // The order of messages follows the order in which the checks below run.
      var getSaleResponseExceptions = ListBuffer[String]()

      val responseHeader: Option[ResponseHeader] = try {
        Some(ResponseHeader(basic.responseHeader))
      } catch {
        case exception: ResponseHeaderException => {
          getSaleResponseExceptions += exception.getMessage
          None
        }
      }

      // Check the Tickets for exceptions only
      if(basic.partnerTickets.isDefined) {
        // Each ticket is converted here only to catch its MappingException; the result is thrown
        // away and the tickets are converted again when the response is built.
        basic.partnerTickets.get.foreach(st => try {
          GetSaleTicket(st)
        } catch {
          case exception: MappingException => {
            getSaleResponseExceptions += exception.getMessage
          }
        })
      }

      // An absent time gives None with no message; only a string that DateTime.parse rejects adds
      // one.
      val utcSaleRedemptionDateTime: Option[DateTime] = basic.utcSaleRedemptionDateTime.isDefined match {
        case true => try {
          Some(DateTime.parse(basic.utcSaleRedemptionDateTime.get))
        } catch {
          case e : IllegalArgumentException => {
            getSaleResponseExceptions +=  s"dateTime field could not be parsed to a dateTime from utcSaleRedemptionDateTime value: ${basic.utcSaleRedemptionDateTime.get}"
            None
          }
        }
        case false => None
      }

      val partnerSaleStatus: Option[PartnerSaleStatus.Value] =
        // Matches enum names case-insensitively, and the first match wins.
        PartnerSaleStatus.values.find(_.toString.toLowerCase() == basic.partnerSaleStatus.toLowerCase)

      if(partnerSaleStatus.isEmpty) {
        getSaleResponseExceptions += s"'partnerSaleStatus' of ${basic.partnerSaleStatus} did not match a valid Partner Sale Status Type of: (${PartnerSaleStatus.values.mkString(", ")})"
      }

      // An absent symbology is allowed; only a present value that matches no BarcodeFormat name
      // adds a message.
      val partnerSaleBarcodeSymbology: Option[BarcodeFormat.Value] = if(basic.partnerBarcodeSymbology.isDefined) {
        val barcodeType: Option[BarcodeFormat.Value] =
          BarcodeFormat.values.find(_.toString.toLowerCase == basic.partnerBarcodeSymbology.get.toLowerCase)
        if(barcodeType.isEmpty) {
          getSaleResponseExceptions += s"Barcode Symbology of ${basic.partnerBarcodeSymbology.get} did not match a valid Barcode Type of: (${BarcodeFormat.values.mkString(", ")})"
        }
        barcodeType
      } else
          None

      // Messages are joined with a comma and a newline into a single exception.
      if(getSaleResponseExceptions.nonEmpty) {
        val exceptionString = getSaleResponseExceptions.mkString(", \n")
        throw new MappingException(exceptionString)
      }

      // The .get calls on the header and status are reached only when the buffer is empty, and
      // either of them being None would have added a message.
      GetSaleResponse(
        responseHeader = responseHeader.get,
        partnerSupplierBranchId = basic.partnerSupplierBranchId,
        partnerSaleId = basic.partnerSaleId,
        partnerSaleStatus = partnerSaleStatus.get,
        partnerBarcodeSymbology = partnerSaleBarcodeSymbology,
        partnerSaleBarcode = basic.partnerSaleBarcode,
        utcSaleRedemptionDateTime = utcSaleRedemptionDateTime,
        partnerTickets = if(basic.partnerTickets.isDefined) Some(basic.partnerTickets.get.map(GetSaleTicket(_))) else None
      )
    }

}
