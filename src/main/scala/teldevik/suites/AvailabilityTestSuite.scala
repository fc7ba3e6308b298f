/*
 * Builds a ScalaTest FunSpec suite for an availability check, registering one describe block per
 * test type while the class is being constructed. Each block reads that type's config: if its
 * ignore flag is set, it registers an empty ignored test; otherwise it builds a request from the
 * config and hands it to helpers from AvailabilityTests, which register the checks. The request
 * for each authentication case is sent during construction, and its response is kept for the it
 * block that runs later. withFixture then wraps every test run and turns failures under the
 * NotAvailable block into cancellations.
 */
package teldevik.suites

import teldevik.enumerations.ErrorTypes
import teldevik.enumerations.availability.AvailabilityStatus
import teldevik.enumerations.availability.CheckOfferDateAvailabilityTestType._
import teldevik.models.request.CheckOfferDateAvailabilityRequest
import teldevik.tests.AvailabilityTests
import org.joda.time.LocalDate
import org.scalatest.{Failed, FunSpec}

class AvailabilityTestSuite extends FunSpec with AvailabilityTests {
  /**
   * Makes every test whose name contains the NotAvailable test type optional:
   * a failure of such a test is reported as canceled instead of failed.
   *
   * @param test (NoArgTest)
   * @return the outcome of the test
   */
  override def withFixture(test: NoArgTest) = {
    // FunSpec test names join the enclosing describe texts with the it text, so a substring match
    // on NotAvailable.toString catches the tests nested in that block, and any other test whose
    // name happens to contain that text.
    test.name match {
      case name if name.contains(NotAvailable.toString) =>
        // super.withFixture runs the test body, and only a Failed outcome is rewritten; Succeeded,
        // Canceled and Pending results are returned unchanged by the next case.
        super.withFixture(test) match {
          case failed: Failed =>
            // cancel throws a TestCanceledException, so the test is reported as canceled rather
            // than failed, with the original failure text appended to the message.
            cancel(
              s"Test is Optional and failed. Please consult with your Northwind Partner Advisor to see if you can ignore this test result\n" +
                s"failure result: ${failed.toString}")
          case other => other
        }
      case _ => super.withFixture(test)

    }
  }

  describe("CheckAvailability") {

    describe(BaseTest.toString) {
      // The empty ignored test keeps the skipped case visible in the report instead of dropping
      // the block silently.
      if (avtConfig.availabilityTests.baseTest.ignore) {
        ignore(s"Skipping the required AVT Availability Test [Available].") {}
      } else {
        val checkOfferDateAvailabilityRequest = generateCheckOfferDateAvailabilityRequest(avtConfig.availabilityTests.baseTest)
        // Some(Available) makes the helper require that status in the response, and SoldOut and
        // NotAvailable below each pass their own expected status in the same way.
        testCheckOfferDateAvailabilityValidResponse(checkOfferDateAvailabilityRequest, Some(AvailabilityStatus.Available))
      }
    }

    describe(SoldOut.toString) {
      if (avtConfig.availabilityTests.soldOut.ignore) {
        ignore(s"Skipping the required AVT Availability Test [SoldOut].") {}
      }
      else {
        val checkOfferDateAvailabilityRequest = generateCheckOfferDateAvailabilityRequest(avtConfig.availabilityTests.soldOut)
        testCheckOfferDateAvailabilityValidResponse(checkOfferDateAvailabilityRequest, Some(AvailabilityStatus.SoldOut))
      }
    }

    describe(NotAvailable.toString) {
      if (avtConfig.availabilityTests.notAvailable.ignore) {
        ignore(s"Skipping the required AVT Availability Test [Unavailable].") {}
      }
      else {
        val checkOfferDateAvailabilityRequest = generateCheckOfferDateAvailabilityRequest(avtConfig.availabilityTests.notAvailable)
        testCheckOfferDateAvailabilityValidResponse(checkOfferDateAvailabilityRequest, Some(AvailabilityStatus.Unavailable))
      }
    }

    describe(DateSpan.toString) {
      if (avtConfig.availabilityTests.dateSpan.ignore) {
        ignore(s"Skipping the required AVT Availability Test [DateSpan].") {}
      }
      else {
        val availabilityRequestBaseModel = generateCheckOfferDateAvailabilityRequest(avtConfig.availabilityTests.dateSpan)
        //dynamic dates
        val thirtyDays = 30
        // LocalDate.now uses the JVM's default time zone, so the window moves with the run date:
        // for a run on day D, minDate is D and maxDate is D plus 30 days, overriding whatever
        // dates the config supplied.
        val dateStart = LocalDate.now
        val dateEnd = dateStart.plusDays(thirtyDays)

        val checkOfferDateAvailabilityRequest: CheckOfferDateAvailabilityRequest = availabilityRequestBaseModel.copy(minDate = dateStart, maxDate = dateEnd)

        // None passes no single expected status, because a 30-day window may return a mix of
        // statuses.
        testCheckOfferDateAvailabilityValidResponse(checkOfferDateAvailabilityRequest, None)
      }
    }

    describe(PartnerSupplierBranchIdUnrecognized.toString) {
      if (avtConfig.availabilityTests.partnerSupplierBranchIdUnrecognized.ignore) {
        ignore(s"Skipping the required AVT Availability Test [PartnerSupplierBranchIdUnrecognized].") {}
      }
      else {
        val availabilityRequestBaseModel = generateCheckOfferDateAvailabilityRequest(avtConfig.availabilityTests.partnerSupplierBranchIdUnrecognized)
        // copy replaces only the branch id and keeps every other field from the config, so the
        // expected PartnerSupplierBranchIdUnrecognized error can only come from this one field.
        val checkOfferDateAvailabilityRequest = availabilityRequestBaseModel.copy(partnerSupplierBranchId = "UnrecognizedPartnerSupplierBranchId")
        testCheckOfferDateAvailabilityErrorResponse(checkOfferDateAvailabilityRequest, ErrorTypes.PartnerSupplierBranchIdUnrecognized)
      }
    }

    describe(PartnerActivityIdUnrecognized.toString) {
      if (avtConfig.availabilityTests.partnerActivityIdUnrecognized.ignore) {
        ignore(s"Skipping the required AVT Availability Test [PartnerActivityIdUnrecognized].") {}
      }
      else {
        val availabilityRequestBaseModel = generateCheckOfferDateAvailabilityRequest(avtConfig.availabilityTests.partnerActivityIdUnrecognized)
        // The same single-field replacement as above, aimed at the activity id.
        val checkOfferDateAvailabilityRequest = availabilityRequestBaseModel.copy(partnerActivityId = "UnrecognizedPartnerActivityId")
        testCheckOfferDateAvailabilityErrorResponse(checkOfferDateAvailabilityRequest, ErrorTypes.PartnerActivityIdUnrecognized)
      }
    }

    describe(PartnerOfferIdUnrecognized.toString) {
      if (avtConfig.availabilityTests.partnerOfferIdUnrecognized.ignore) {
        ignore(s"Skipping the required AVT Availability Test [PartnerOfferIdUnrecognized].") {}
      }
      else {
        val availabilityRequestBaseModel = generateCheckOfferDateAvailabilityRequest(avtConfig.availabilityTests.partnerOfferIdUnrecognized)
        // The same single-field replacement as above, aimed at the offer id.
        val checkOfferDateAvailabilityRequest = availabilityRequestBaseModel.copy(partnerOfferId = "UnrecognizedPartnerOfferId")
        testCheckOfferDateAvailabilityErrorResponse(checkOfferDateAvailabilityRequest, ErrorTypes.PartnerOfferIdUnrecognized)
      }
    }

    describe(Freesell.toString) {
      if (avtConfig.availabilityTests.freesell.ignore) {
        ignore(s"Skipping the optional AVT Availability Test [Freesell].") {}
      } else {
        val checkOfferDateAvailabilityRequest = generateCheckOfferDateAvailabilityRequest(avtConfig.availabilityTests.freesell)
        // Unlike the other valid-response tests, this call passes a third argument of true to the
        // helper.
        testCheckOfferDateAvailabilityValidResponse(checkOfferDateAvailabilityRequest, None, true)
      }
    }

    describe("Authentication Tests") {
      // One config flag controls both authentication checks, so they are skipped or run together.
      if (avtConfig.availabilityTests.authenticationHeaderInvalid.ignore) {
        ignore("Skipping the required AVT Authentication Tests.") {}
      } else {
        describe("Test for invalid authentication") {
          // Both authentication cases reuse the baseTest config, so only the authentication
          // handling differs from a normal valid request.
          val checkOfferDateAvailabilityRequest = generateCheckOfferDateAvailabilityRequest(avtConfig.availabilityTests.baseTest)
          // The request is sent here at construction time, with generateAuthentication = false,
          // and the it block below only inspects the stored response.
          val avtResponse = requestAvailability(checkOfferDateAvailabilityRequest, generateAuthentication = false)

          it(s"should have an Http Status Code of ${avtConfig.httpAuthenticationHeaderInvalidStatusCode}") {
            // The status code must equal the configured code exactly, and on a mismatch the test
            // fails with both codes in its message.
            if (!(avtResponse.response.getStatusCode == avtConfig.httpAuthenticationHeaderInvalidStatusCode))
              fail(s"Response Status Code: ${avtResponse.response.getStatusCode} is not equal to ${avtConfig.httpAuthenticationHeaderInvalidStatusCode}")
          }
        }

        describe("Test for no authentication header") {

          val checkOfferDateAvailabilityRequest = generateCheckOfferDateAvailabilityRequest(avtConfig.availabilityTests.baseTest)
          // This call sets noAuthenticationHeader = true and is checked against a separate
          // configured status code for a missing header.
          val avtResponse = requestAvailability(checkOfferDateAvailabilityRequest, noAuthenticationHeader = true)

          it(s"should have an Http Status Code of ${avtConfig.httpAuthenticationHeaderMissingStatusCode}") {
            if (!(avtResponse.response.getStatusCode == avtConfig.httpAuthenticationHeaderMissingStatusCode))
              fail(s"Response Status Code: ${avtResponse.response.getStatusCode} is not equal to ${avtConfig.httpAuthenticationHeaderMissingStatusCode}")
          }
        }
      }
    }

  }

}
