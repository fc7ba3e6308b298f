/*
 * Raw error response whose header ErrorResponse.apply converts into typed fields.
 */
package teldevik.models.response.errorresponse

case class ErrorResponseBasic(responseHeader: ErrorResponseHeaderBasic)
