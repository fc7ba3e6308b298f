/*
 * Converts a basic cancellation-commit response into one with a full ResponseHeader, passing
 * through the branch and sale IDs unchanged.
 */
package teldevik.models.response.cancellation

import teldevik.exceptions.ResponseHeaderException
import teldevik.models.response.{ResponseHeader, ResponseHeaderBasic}
import teldevik.utils.LxJson
import org.json4s.MappingException

case class CommitCancellationResponseBasic(
    responseHeader: ResponseHeaderBasic,
    partnerSupplierBranchId: String,
    partnerSaleId: String
)

case class CommitCancellationResponse(
    responseHeader: ResponseHeader,
    partnerSupplierBranchId: String,
    partnerSaleId: String
)

object CommitCancellationResponse {
    /**
     * Only the header conversion can fail here.
     */
    def apply(basic: CommitCancellationResponseBasic): CommitCancellationResponse = {
        try {
            new CommitCancellationResponse(
                ResponseHeader(basic.responseHeader),
                basic.partnerSupplierBranchId,
                basic.partnerSaleId
            )
        } catch {
            // Header failures are rethrown as a json4s MappingException, so callers see an
            // ordinary mapping error whose message includes the received body as JSON.
            case e: ResponseHeaderException => throw new MappingException(e.getMessage + s" \n\t Response Body Received: ${LxJson.toJsonString(basic)}")
        }
    }
}
