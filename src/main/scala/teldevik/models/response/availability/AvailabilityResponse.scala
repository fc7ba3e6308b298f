package teldevik.models.response.availability

import org.json4s.MappingException

import teldevik.exceptions.ResponseHeaderException
import teldevik.models.response.{ResponseHeader, ResponseHeaderBasic}
import teldevik.utils.LxJson

import scala.collection.mutable.ListBuffer

case class AvailabilityResponse (
  responseHeader: ResponseHeader,
  partnerSupplierBranchId: String, //TODO is this type ok?
  partnerActivityId: String, //TODO is this type ok?
  partnerOfferId: String, //TODO is this type ok?
  availability: Set[DateAvailability]
)
object AvailabilityResponse {
  /**
   * Checks the raw parse, throwing one MappingException that lists every header and date error
   * instead of stopping at the first.
   */
  def apply(basic: AvailabilityResponseBasic): AvailabilityResponse = {
    val dataExceptions = new ListBuffer[String]
    val responseHeader = try { Some(ResponseHeader(basic.responseHeader)) } catch {
      case e: ResponseHeaderException =>
        dataExceptions += e.getMessage
        None
    }
    // collect the mapping errors of every date before failing
    basic.availability.foreach(ar => try {
      DateAvailability(ar)
    } catch {
      case e: MappingException => dataExceptions += e.getMessage
    })
    // The raw body is appended as JSON after the joined messages.
    if (dataExceptions.nonEmpty) throw new MappingException(dataExceptions.mkString(", \n") +
      s" \n\t Response Body Received: ${LxJson.toJsonString(basic)}" //TODO this might be too much info
    )
    // get cannot fail here, since a header error throws above. Dates are converted again, and set
    // mapping merges any equal results.
    AvailabilityResponse(
      responseHeader.get,
      basic.partnerSupplierBranchId,
      basic.partnerActivityId,
      basic.partnerOfferId,
      basic.availability.map(ar => DateAvailability(ar))
    )
  }
}

case class AvailabilityResponseBasic (
  responseHeader: ResponseHeaderBasic,
  partnerSupplierBranchId: String, //TODO is this type ok?
  partnerActivityId: String, //TODO is this type ok?
  partnerOfferId: String, //TODO is this type ok?
  availability: Set[DateAvailabilityBasic]
)
