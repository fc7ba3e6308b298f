/*
 * Converts a raw sale-creation response, whose header and hold expiration are still unparsed, into
 * a typed form with a parsed ResponseHeader and a Joda DateTime. The companion apply tries both
 * conversions and gathers their failure messages. If any conversion failed, it throws one
 * MappingException with the raw body serialized as JSON.
 */
package teldevik.models.response.sale

import teldevik.exceptions.ResponseHeaderException
import teldevik.models.response.{ResponseHeaderBasic, ResponseHeader}
import teldevik.utils.LxJson
import org.joda.time.DateTime
import org.json4s.MappingException

/**
 * Raw shape with the hold expiration as text; only CreateSaleResponse.apply consumes it.
 */
case class CreateSaleResponseBasic(
                                    responseHeader: ResponseHeaderBasic,
                                    partnerSupplierBranchId: String,
                                    referenceId: String,
                                    partnerSaleId: String,
                                    utcHoldExpiration: String,
                                    additionalCriteria: List[Map[String, Any]] = List.empty
                                    )

case class CreateSaleResponse(
                            responseHeader: ResponseHeader,
                            partnerSupplierBranchId: String,
                            referenceId: String,
                            partnerSaleId: String,
                            utcHoldExpiration: DateTime,
                            additionalCriteria: List[Map[String, Any]] = List.empty
                              )

object CreateSaleResponse {
  def apply(basic: CreateSaleResponseBasic): CreateSaleResponse = {
    // Conversion errors are collected so they can be reported together
    val dataExceptions = collection.mutable.ListBuffer[String]()
    // Only ResponseHeaderException is recorded here; any other exception escapes at once, before
    // the date is tried.
    val responseHeader: Option[ResponseHeader] = try {
      Some(ResponseHeader(basic.responseHeader))
    } catch {
      case e: ResponseHeaderException =>
        dataExceptions += e.getMessage
        None
    }

    // A malformed string makes Joda throw IllegalArgumentException, which becomes a message naming
    // the rejected value.
    val utcHoldExpiration: Option[DateTime] = try {
      Some(DateTime.parse(basic.utcHoldExpiration))
    } catch {
      case e: java.lang.IllegalArgumentException =>
        dataExceptions += s"utcHoldExpiration field could not be parsed to a dateTime from value: ${basic.utcHoldExpiration}"
        None
    }

    // Both conversions run before this check, so two failures arrive in one exception, joined by a
    // comma and a newline.
    if (dataExceptions.nonEmpty) {
      val exceptionString: String = dataExceptions.mkString(", \n")
      throw new MappingException(exceptionString + s""" \n\t Response Body Received: ${LxJson.toJsonString(basic)}""")
    }

    // Both Options are Some here, since each None added a message and threw above.
    CreateSaleResponse(
      responseHeader.get,
      basic.partnerSupplierBranchId,
      basic.referenceId,
      basic.partnerSaleId,
      utcHoldExpiration.get,
      basic.additionalCriteria)
  }
}
