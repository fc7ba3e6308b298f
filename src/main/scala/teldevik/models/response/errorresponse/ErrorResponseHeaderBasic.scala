/*
 * Fields of the basic error header, with the error message optional and defaulting to None.
 */
package teldevik.models.response.errorresponse

case class ErrorResponseHeaderBasic(requestIdentifier: String,
                                    processingMilliseconds: String,
                                    errorType: String,
                                    errorMessage: Option[String] = None)
