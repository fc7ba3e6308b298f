/*
 * Checks that the response models, built from their Basic string forms, check each field and
 * report all the bad ones together in one MappingException, including faults in nested tickets. It
 * also expects enumeration fields to match whatever their case, and ResponseHeader to accept only
 * a whole processingMilliseconds.
 */
package teldevik.models.response

import org.json4s.MappingException
import org.junit.runner.RunWith
import org.scalatest.FunSpec
import org.scalatest.junit.JUnitRunner
import teldevik.enumerations.availability.{AvailabilityStatus, AvailabilityType}
import teldevik.exceptions.ResponseHeaderException
import teldevik.models.response.availability.{DateAvailability, DateAvailabilityBasic}
import teldevik.models.response.errorresponse.{ErrorResponseHeader, ErrorResponseHeaderBasic}
import teldevik.models.response.sale._

@RunWith(classOf[JUnitRunner])
class ResponseModelsTest extends FunSpec {

  /**
   * Takes the construction by name so that intercept evaluates it and catches the exception.
   * Evaluated eagerly, the exception would be thrown before intercept could catch it.
   */
  private def faults(mapping: => Any): String = intercept[MappingException](mapping).getMessage

  /**
   * Each expected fragment must appear somewhere in the message, in any order, and the whole
   * message is shown when one is missing.
   */
  private def assertAll(message: String, expected: String*): Unit = expected.foreach(fault => assert(message.contains(fault), message))

  describe("The response models gather every bad field into one MappingException") {
    it("DateAvailability, which reads its enumerations whatever their case") {
      // 2027-02-30 is not a real date, so its parse fails alongside the three enumeration faults.
      assertAll(faults(DateAvailability(DateAvailabilityBasic("2027-02-30", "Rough", "Open", None, None, "unlimited"))),
        "localDate field could not be parsed", "'accuracy' of Rough", "'status' of Open", "'availabilityType' of unlimited")
      // SOLDOUT and Limited differ in case from AvailabilityStatus.SoldOut and
      // AvailabilityType.limited, yet are expected to map to them.
      val date = DateAvailability(DateAvailabilityBasic("2027-06-01", "exact", "SOLDOUT", Some(0), Some(20), "Limited"))
      assert(date.status == AvailabilityStatus.SoldOut && date.availabilityType == AvailabilityType.limited)
    }

    it("GetSaleResponse, with the faults of its tickets") {
      val ticket = GetSaleTicketBasic("1", "p1", Some("Lost"), None, Some("noon"))
      // The header's 1.5 is not a whole number, and the ticket's status and redemption time are
      // bad too, so one message must hold faults from both levels.
      assertAll(faults(GetSaleResponse(GetSaleResponseBasic(ResponseHeaderBasic("id", "1.5"), "b", "s", "Held", Some("Hologram"), None,
        Some("yesterday"), Some(Set(ticket))))),
        "processingMilliseconds", "'partnerSaleStatus' of Held", "Barcode Symbology of Hologram",
        "utcSaleRedemptionDateTime value: yesterday", "'partnerTicketStatus' of Lost", "utcTicketRedemptionDateTime value: noon")
    }

    it("CommitSaleResponse, with the faults of its tickets") {
      assertAll(faults(CommitSaleResponse(CommitSaleResponseBasic(ResponseHeaderBasic("id", "ms"), "b", "s", "Done", Some("Hologram"), None,
        Set(CommitSaleTicketBasic("1", "p1", Some("Lost"), None))))),
        "processingMilliseconds", "'partnerSaleStatus' of Done", "Barcode Symbology of Hologram", "'partnerTicketStatus' of Lost")
    }

    it("ErrorResponseHeader") {
      assertAll(faults(ErrorResponseHeader(ErrorResponseHeaderBasic("id", "soon", "Oops"))), "processingMilliseconds", "'errorType' of Oops")
    }
  }

  describe("ResponseHeader") {
    it("rejects a processingMilliseconds that is not a whole number") {
      intercept[ResponseHeaderException](ResponseHeader(ResponseHeaderBasic("id", "12.5")))
      assert(ResponseHeader(ResponseHeaderBasic("id", "12")).processingMilliseconds == 12L)
    }
  }
}
