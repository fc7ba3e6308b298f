/*
 * Turns a raw commit-sale response, whose status and barcode symbology arrive as strings, into a
 * typed response with enumeration values and converted header and tickets. The companion apply
 * checks the header, each ticket, the sale status and the optional symbology in turn. It records
 * every failure as a message instead of stopping at the first. If any message was recorded it
 * throws one MappingException, and otherwise it builds the typed response.
 */
package teldevik.models.response.sale

import teldevik.enumerations.sale.{BarcodeFormat, PartnerSaleStatus}
import teldevik.models.response.{ResponseHeader, ResponseHeaderBasic}
import teldevik.exceptions.ResponseHeaderException
import org.json4s.MappingException
import scala.collection.mutable.ListBuffer

/**
 * Unchecked input form: status and symbology are free text here, and nothing is validated until
 * the companion apply runs.
 */
case class CommitSaleResponseBasic(responseHeader: ResponseHeaderBasic, partnerSupplierBranchId: String, partnerSaleId: String, partnerSaleStatus: String, partnerBarcodeSymbology: Option[String], partnerSaleBarcode: Option[String], partnerTickets: Set[CommitSaleTicketBasic])

case class CommitSaleResponse(responseHeader: ResponseHeader,
                              partnerSupplierBranchId: String,
                              partnerSaleId: String,
                              partnerSaleStatus: PartnerSaleStatus.Value,
                              partnerBarcodeSymbology: Option[BarcodeFormat.Value],
                              partnerSaleBarcode: Option[String],
                              partnerTickets: Set[CommitSaleTicket])

/*
 * @param responseHeader: the response header
 * @param partnerSupplierBranchId: the external branch ID for the supplier
 */

 object CommitSaleResponse {

   // Validates every field of the basic response and collects all mapping errors before failing at once
   def apply(basic: CommitSaleResponseBasic): CommitSaleResponse = {
     // Holds one message per failed check, in this order: header, tickets, status, symbology.
     var commitSaleResponseExceptions: ListBuffer[String] = scala.collection.mutable.ListBuffer.empty[String]
       // A failure gives None so the later checks still run; the later .get is reached only when
       // no message was recorded, which means this conversion succeeded.
       val responseHeader =
         try {
           Some(ResponseHeader(basic.responseHeader))
         } catch {
           case he: ResponseHeaderException => {
             commitSaleResponseExceptions += he.getMessage
             None
           }
         }

       // Results are discarded because this pass only records ticket errors; on success every
       // ticket is converted again for the result.
       basic.partnerTickets.foreach(st => {
         try { CommitSaleTicket(st) } catch { case me: MappingException => { commitSaleResponseExceptions += me.getMessage } }
       })

       // Compares lowercased names, so letter case in the incoming status is ignored.
       val partnerSaleStatus = PartnerSaleStatus.values.find(v => v.toString.toLowerCase == basic.partnerSaleStatus.toLowerCase)
       if (partnerSaleStatus.isEmpty) {
         commitSaleResponseExceptions += s"'partnerSaleStatus' of ${basic.partnerSaleStatus} did not match a valid Partner Sale Status Type of: (${PartnerSaleStatus.values.mkString(", ")})"
       }

       // An absent symbology is accepted as None with no message, while a present but unmatched
       // one adds a message.
       val partnerSaleBarcodeSymbology = if(basic.partnerBarcodeSymbology.isDefined) {
         val barcodeType = BarcodeFormat.values.find(v => v.toString.toLowerCase == basic.partnerBarcodeSymbology.get.toLowerCase)
         if(barcodeType.isEmpty) {
           commitSaleResponseExceptions += s"Barcode Symbology of ${basic.partnerBarcodeSymbology.get} did not match a valid Barcode Type of: (${BarcodeFormat.values.mkString(", ")})"
         }
         barcodeType
       } else {
         None
       }

       // All recorded messages are joined with a comma and newline, so the caller sees every
       // problem in one exception.
       if(commitSaleResponseExceptions.nonEmpty) {
         val exceptionString = commitSaleResponseExceptions.mkString(", \n")
         throw new MappingException(exceptionString)
       } else {
         CommitSaleResponse(
           responseHeader.get,
           basic.partnerSupplierBranchId,
           basic.partnerSaleId,
           partnerSaleStatus.get,
           partnerSaleBarcodeSymbology,
           basic.partnerSaleBarcode,
           basic.partnerTickets.map(s => CommitSaleTicket(s))
         )
       }
   }
 }
