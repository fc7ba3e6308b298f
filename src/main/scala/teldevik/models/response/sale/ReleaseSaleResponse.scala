/*
 * Turns a sale-release response holding a ResponseHeaderBasic into one holding a ResponseHeader.
 * The companion's apply converts only the header and copies both id strings unchanged.
 */
package teldevik.models.response.sale

import teldevik.exceptions.ResponseHeaderException
import teldevik.models.response.{ResponseHeader, ResponseHeaderBasic}
import org.json4s.MappingException

case class ReleaseSaleResponseBasic(
                                     responseHeader: ResponseHeaderBasic,
                                     partnerSupplierBranchId: String,
                                     partnerSaleId: String
                                   )

case class ReleaseSaleResponse(
                                responseHeader: ResponseHeader,
                                partnerSupplierBranchId: String,
                                partnerSaleId: String
                              )

object ReleaseSaleResponse {
  /**
   * Overloads the generated apply. The inner call picks the three-field apply by its argument
   * types, so it does not recurse.
   */
  def apply(basic: ReleaseSaleResponseBasic): ReleaseSaleResponse = {
    try {
      ReleaseSaleResponse(
        responseHeader = ResponseHeader(basic.responseHeader),
        partnerSupplierBranchId = basic.partnerSupplierBranchId,
        partnerSaleId = basic.partnerSaleId
      )
    } catch {
      // A header conversion failure surfaces as a json4s MappingException carrying only the
      // message. The original exception is not attached as the cause.
      case e: ResponseHeaderException => throw new MappingException(e.getMessage)
    }
  }
}
