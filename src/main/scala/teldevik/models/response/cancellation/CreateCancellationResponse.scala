/*
 * Turns a cancellation response whose header and hold expiration are still raw strings into a
 * typed response. The companion apply converts the header through ResponseHeader and parses the
 * expiration with Joda DateTime, recording each failure rather than stopping at the first. If
 * either step failed, it throws a MappingException carrying every message plus the raw input
 * rendered as JSON; otherwise it copies the other string fields unchanged.
 */
package teldevik.models.response.cancellation

import teldevik.exceptions.ResponseHeaderException
import teldevik.models.response.{ResponseHeader, ResponseHeaderBasic}
import teldevik.utils.LxJson.toJsonString
import org.joda.time.DateTime
import org.json4s.MappingException

import scala.collection.mutable.ListBuffer

/**
 * Untyped form: every field is kept as received, including the unconverted header.
 */
case class CreateCancellationResponseBasic(responseHeader: ResponseHeaderBasic,
                                           partnerSupplierBranchId: String,
                                           partnerSaleId: String,
                                           utcHoldExpiration: String,
                                           cancellationCode: String)

case class CreateCancellationResponse(responseHeader: ResponseHeader,
                                      partnerSupplierBranchId: String,
                                      partnerSaleId: String,
                                      utcHoldExpiration: DateTime,
                                      cancellationCode: String)

object CreateCancellationResponse{

  def apply(basic: CreateCancellationResponseBasic): CreateCancellationResponse = {
    // Parse problems are collected so they can all be reported in one MappingException
    val dataExceptions = ListBuffer[String]()

    val responseHeaderTry: Option[ResponseHeader] =
      try {Some(ResponseHeader(basic.responseHeader)) }
      catch {case e: ResponseHeaderException => dataExceptions += e.getMessage; None }

    val utcHoldExpirationTry: Option[DateTime] =
      // Only ISO text parses; a malformed value throws IllegalArgumentException, which is recorded
      // with the offending value.
      try{ Some(DateTime.parse(basic.utcHoldExpiration)) }
      catch { case e: IllegalArgumentException => dataExceptions += s"utcHoldExpiration field could not be parsed to a dateTime from value: ${basic.utcHoldExpiration}"; None }

    // Reaching the else branch means both Options are Some, so the .get calls below cannot fail.
    if(dataExceptions.nonEmpty) {
      val exceptionString = dataExceptions.mkString(", \n")
      // With two failures, the message lists both, separated by a comma and newline.
      throw new MappingException(exceptionString + " \n\t Response Body Received: " + toJsonString(basic))
    } else {
      CreateCancellationResponse(
        responseHeader = responseHeaderTry.get,
        partnerSupplierBranchId = basic.partnerSupplierBranchId,
        partnerSaleId = basic.partnerSaleId,
        utcHoldExpiration = utcHoldExpirationTry.get,
        cancellationCode = basic.cancellationCode
      )
    }
  }

}
