/*
 * Turns a raw release-cancellation response, whose header is still in basic form, into the full
 * response by building a ResponseHeader from it and copying both partner ids unchanged. A header
 * conversion failure is rethrown as a json4s MappingException that carries the received body.
 */
package teldevik.models.response.cancellation

import teldevik.exceptions.ResponseHeaderException
import teldevik.models.response.{ResponseHeader, ResponseHeaderBasic}
import teldevik.utils.LxJson
import org.json4s.MappingException

case class ReleaseCancellationResponseBasic(responseHeader: ResponseHeaderBasic,
                                            partnerSupplierBranchId: String,
                                            partnerSaleId: String
                                           )

case class ReleaseCancellationResponse(responseHeader: ResponseHeader,
                                       partnerSupplierBranchId: String,
                                       partnerSaleId: String
                                      )

object ReleaseCancellationResponse {
  /**
   * Only ResponseHeaderException is caught here, so any other error from building the header
   * propagates unchanged.
   */
  def apply(basic: ReleaseCancellationResponseBasic): ReleaseCancellationResponse = try {

    ReleaseCancellationResponse(
      responseHeader = ResponseHeader(basic.responseHeader),
      partnerSupplierBranchId = basic.partnerSupplierBranchId,
      partnerSaleId = basic.partnerSaleId)

  } catch {
    // Attach the received body to header mapping failures
    case e: ResponseHeaderException =>
      // The message is the header error, then a newline and tab, then the whole basic response
      // serialized to JSON.
      throw new MappingException(s"${e.getMessage} \n\t Response Body Received: ${LxJson.toJsonString(basic)}")
  }
}
