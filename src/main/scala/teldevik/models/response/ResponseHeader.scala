/*
 * Converts a response header whose processing time arrives as text into a typed header with a Long
 * duration. A parse failure becomes a ResponseHeaderException instead of a NumberFormatException.
 */
package teldevik.models.response

import teldevik.exceptions.ResponseHeaderException

case class ResponseHeader(
                           requestIdentifier: String,
                           processingMilliseconds: Long
                         )

case class ResponseHeaderBasic(
                                requestIdentifier: String,
                                processingMilliseconds: String
                              )

object ResponseHeader {

  @throws(classOf[ResponseHeaderException])
  def apply(basic:ResponseHeaderBasic): ResponseHeader = {

    try {
      // This resolves to the case class's generated two-argument apply, not to this method, so
      // there is no recursion.
      ResponseHeader(
        basic.requestIdentifier,
        basic.processingMilliseconds.toLong
      )
    } catch {
      // A value such as "125" yields 125L, while "12.5" or "abc" lands here, and the raw text goes
      // into the message.
      case nfe:NumberFormatException =>
        throw new ResponseHeaderException(
          s"processingMilliseconds could not be converted to a long. " +
            s"Response processingMilliseconds: ${basic.processingMilliseconds}"
        )
    }
  }

}
