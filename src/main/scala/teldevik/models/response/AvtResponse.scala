/*
 * Pairs an HTTP client response with its elapsed milliseconds.
 */
package teldevik.models.response

/**
 * requestIdentifier defaults to an empty string when omitted.
 */
case class AvtResponse(response: com.ning.http.client.Response, responseTimeInMilliseconds: Long, requestIdentifier: String = "")
