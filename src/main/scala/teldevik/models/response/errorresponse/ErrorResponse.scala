/*
 * Builds the typed error response from the raw one by converting its header.
 */
package teldevik.models.response.errorresponse

case class ErrorResponse(responseHeader: ErrorResponseHeader)

object ErrorResponse {
	def apply(basic: ErrorResponseBasic): ErrorResponse = {
		ErrorResponse(ErrorResponseHeader(basic.responseHeader))
	}
}
