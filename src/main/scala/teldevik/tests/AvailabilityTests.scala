/*
 * Drives the availability endpoint checks: it builds a GET request for one offer over a date
 * range, sends it through the shared HTTP helpers, and registers ScalaTest specs that judge the
 * reply. Config values become a CheckOfferDateAvailabilityRequest, which either the valid-response
 * or the error-response entry point passes to requestAvailability. A valid reply is mapped, parsed
 * into an AvailabilityResponse and fanned out into general checks, then freesell or limited
 * checks. The `it` and `describe` calls register specs when these methods run, so they belong in
 * the suite's construction phase.
 */
package teldevik.tests

import org.joda.time.Days
import org.json4s.MappingException
import org.scalatest.FunSpec
import teldevik.enumerations.{ErrorTypes, RequestMethod, TestType}
import teldevik.models.response.availability.{AvailabilityResponse, AvailabilityResponseBasic}
import teldevik.exceptions.HttpException
import teldevik.models.config.AvailabilityTestConfig
import teldevik.models.request.{CheckOfferDateAvailabilityRequest, Request}
import teldevik.models.response.{AvtResponse, ExpectedResponse}
import teldevik.utils.{LxJson, HttpUtils, RequestBuilder}
import teldevik.enumerations.availability.{AvailabilityStatus, AvailabilityType}

trait AvailabilityTests extends FunSpec with SharedHttpTests {
  /**
   * Passed to ExpectedResponse as the maximum allowed response time; the shared response tests
   * decide its unit.
   */
  private val maxCheckOfferDateAvailabilityResponseTime = 500
  /**
   * Built once and shared by the valid and error entry points, so both hold the response to the
   * same status code, time limit, API version and body types.
   */
  private val expectedResponse: ExpectedResponse[AvailabilityResponseBasic, AvailabilityResponse] = ExpectedResponse(
    TestType.Availability,
    avtConfig.httpSuccessStatusCode,
    maxCheckOfferDateAvailabilityResponseTime,
    avtConfig.globalOptions.apiVersion,
    manifest[AvailabilityResponseBasic],
    manifest[AvailabilityResponse])

  /**
   * Each path segment is URL-encoded, so ids containing slashes or spaces stay within one segment.
   * The two flags exist for negative tests: generateAuthentication = false sends a fixed wrong
   * value, and noAuthenticationHeader = true drops the header entirely.
   */
  def requestAvailability(checkOfferDateAvailabilityRequest: CheckOfferDateAvailabilityRequest, generateAuthentication: Boolean = true, noAuthenticationHeader: Boolean = false): AvtResponse = {
    // Generate URL
    val url = s"${avtConfig.globalOptions.apiLocation}" + s"${avtConfig.globalOptions.relativeUrls.checkAvailability}" +
      s"/supplierBranches/${RequestBuilder.urlEncode(checkOfferDateAvailabilityRequest.partnerSupplierBranchId)}" +
      s"/activities/${RequestBuilder.urlEncode(checkOfferDateAvailabilityRequest.partnerActivityId)}" +
      s"/offers/${RequestBuilder.urlEncode(checkOfferDateAvailabilityRequest.partnerOfferId)}" +
      s"/availability"

    // Generate RequestId
    val requestId = HttpUtils.generateRequestIdentifier
    // The signature is computed from the API key and this call's own request id, so it is valid
    // only for this request.
    val authentication: String = {
      if (generateAuthentication) {
        HttpUtils.computeAuthentication(avtConfig.globalOptions.apiKey, requestId)
      } else {
        "BadAuthentication"
      }
    }

    // Generate parameters
    val parameters: Map[String, Seq[String]] = Map(
      "localDateRangeStart" -> Seq(checkOfferDateAvailabilityRequest.minDate.toString()),
      "localDateRangeEnd" -> Seq(checkOfferDateAvailabilityRequest.maxDate.toString()),
      "minimumAccuracy" -> Seq(checkOfferDateAvailabilityRequest.minimumAccuracy.toString())
    )

    // The date range and accuracy are sent as query parameters built from each value's toString,
    // under the keys the endpoint expects.
    val request = Request(
      url = url,
      method = RequestMethod.GET,
      requestIdentifier = requestId,
      requestAuthentication = authentication,
      version = avtConfig.globalOptions.apiVersion,
      parameters = parameters
    )
    // Chooses the builder, so the header is left out only when the caller asks for it.
    val req = if (noAuthenticationHeader) RequestBuilder.buildRequestNoAuthenticationHeader(request) else RequestBuilder.buildRequest(request)

    // Overwrites the identifier on the returned response with the one generated here, so
    // testRequestIdentifier can later compare it with the value echoed in the body.
    testRequest(req).copy(requestIdentifier = requestId)
  }

  /**
   * Registers three independent specs, each collecting the dates that break one freesell rule and
   * listing them in a single failure. A response with no availability entries passes all three.
   */
  def testAvailabilityResponseFreesell(availabilityResponse: AvailabilityResponse): Unit = {
    it("should have an availabilityType of 'freesell'") {
      val errorDates =
        for {
          da <- availabilityResponse.availability
          if da.availabilityType != AvailabilityType.freesell
        } yield {
          da.localDate
        }

      if (errorDates.nonEmpty) {
        fail(s"availabilityType was not 'freesell' for dates: $errorDates")
      }
    }

    it("should not have defined availableCapacity for any dates") {
      val errorDates =
        for {
          da <- availabilityResponse.availability
          if da.availableCapacity.isDefined
        } yield {
          da.localDate
        }

      if (errorDates.nonEmpty) {
        fail(s"availableCapacity values were present for dates: $errorDates in a freesell availability type")
      }
    }

    it("should not have defined maximumCapacity for any dates") {
      val errorDates =
        for {
          da <- availabilityResponse.availability
          if da.maximumCapacity.isDefined
        } yield {
          da.localDate
        }

      if (errorDates.nonEmpty) {
        fail(s"maximumCapacity values were present for dates: $errorDates in a freesell availability type")
      }
    }
  }

  /**
   * Checks a limited offer: every entry must be typed limited, and each needs a non-negative
   * availableCapacity that fits the optional status and does not exceed maximumCapacity.
   */
  def testAvailabilityResponseLimited(availabilityResponse: AvailabilityResponse, availabilityStatus: Option[AvailabilityStatus.Value]): Unit = {
    it("Should have an availabilityType of 'limited'") {
      val errorDates =
        for {
          da <- availabilityResponse.availability
          if da.availabilityType != AvailabilityType.limited
        } yield {
          da.localDate
        }

      if (errorDates.nonEmpty) {
        fail(s"availabilityType was not 'limited' for dates: $errorDates")
      }
    }

    it("Should have the correct 'availableCapacity'") {
      // `.get` throws NoSuchElementException at the first entry without a capacity. The catch then
      // scans again so the failure message lists every missing date, not only the first.
      try {
        val errorDates =
          for {
            da <- availabilityResponse.availability
            if da.availableCapacity.get < 0
          } yield {
            da.localDate
          }

        if (errorDates.nonEmpty) {
          fail(s"availableCapacity was negative (less than 0) for dates: $errorDates")
        }
      } catch {
        // Only a missing value reaches this case. The exception raised by `fail` is a different
        // type, so the negative-capacity failure above passes through untouched.
        case e: NoSuchElementException => {
          val missingDates =
            for {
              da <- availabilityResponse.availability
              if da.availableCapacity.isEmpty
            } yield {
              da.localDate
            }

          fail(s"availableCapacity was missing for some dates: $missingDates")
        }
      }

      // Runs only when the capacity check above did not fail, because `fail` throws and ends the
      // spec body. Available demands at least one unit, and any other status demands exactly zero.
      if (availabilityStatus.isDefined) {
        availabilityStatus.get match {
          case AvailabilityStatus.Available => {
            // not need to check isEmpty here since it would have already been checked above
            val errorDates =
              for {
                da <- availabilityResponse.availability
                // Missing maps to -1, so it is flagged too. For example, a capacity of 0 under
                // Available gives 0 < 1, and that date is reported.
                if da.availableCapacity.getOrElse(-1) < 1
              } yield {
                da.localDate
              }

            if (errorDates.nonEmpty) {
              fail(s"availableCapacity was negative/zero/missing for dates: $errorDates, when availabilityStatus is 'Available'")
            }
          }
          case _ => {
            // not need to check isEmpty here since it would have already been checked above
            val errorDates =
              for {
                da <- availabilityResponse.availability
                // Under a non-Available status, a capacity of 2 gives 2 != 0 and is reported. A
                // missing value gives -1 and is reported as well.
                if da.availableCapacity.getOrElse(-1) != 0
              } yield {
                da.localDate
              }

            if (errorDates.nonEmpty) {
              fail(s"availableCapacity was non-zero for dates: $errorDates, when availabilityStatus is not 'Available'")
            }
          }
        }
      }
    }

    it("Should have a maximumCapacity greater than or equal to the availableCapacity") {
      // Same pattern as the availableCapacity check: `.get` stops at the first missing maximum,
      // and the catch gathers all the missing dates.
      try {
        val errorDates =
          for {
            da <- availabilityResponse.availability
            if da.maximumCapacity.get < 0
          } yield {
            da.localDate
          }

        if (errorDates.nonEmpty) {
          fail(s"maximumCapacity was negative for dates: $errorDates")
        }
      } catch {
        case e: NoSuchElementException => {
          val missingDates =
            for {
              da <- availabilityResponse.availability
              if da.maximumCapacity.isEmpty
            } yield {
              da.localDate
            }

          fail(s"maximumCapacity was missing for dates: $missingDates")
        }
      }

      val errorDates =
        for {
          da <- availabilityResponse.availability
          // Reached only when every maximum is present. A missing availableCapacity counts as 0,
          // so it never flags a date. For example, max 5 with available 7 is flagged, and max 5
          // with available 5 passes.
          if da.maximumCapacity.getOrElse(-1) < da.availableCapacity.getOrElse(0)
        } yield {
          da.localDate
        }

      if (errorDates.nonEmpty) {
        fail(s"maximumCapacity was less than availableCapacity for dates: $errorDates")
      }
    }
  }

  /**
   * Registers the checks shared by both offer kinds, then delegates to the freesell or limited
   * group. The availabilityStatus argument feeds both the status spec and the limited capacity
   * rules.
   */
  def testAvailabilityResponse(checkOfferDateAvailabilityRequest: CheckOfferDateAvailabilityRequest, availabilityResponse: AvailabilityResponse,
                               availabilityStatus: Option[AvailabilityStatus.Value], isFreesellTest: Boolean): Unit = {
    it("Should match the request partnerIds") {
      // The else-if chain reports only the first mismatching id. A response with all three ids
      // wrong shows just the supplier branch.
      if (availabilityResponse.partnerSupplierBranchId != checkOfferDateAvailabilityRequest.partnerSupplierBranchId) {
        fail(s"Actual PartnerSupplierBranchId was: ${availabilityResponse.partnerSupplierBranchId}, which is not equal to ${checkOfferDateAvailabilityRequest.partnerSupplierBranchId}")
      } else if (availabilityResponse.partnerActivityId != checkOfferDateAvailabilityRequest.partnerActivityId) {
        fail(s"Actual PartnerActivityId was: ${availabilityResponse.partnerActivityId}, which is not equal to ${checkOfferDateAvailabilityRequest.partnerActivityId}")
      } else if (availabilityResponse.partnerOfferId != checkOfferDateAvailabilityRequest.partnerOfferId) {
        fail(s"Actual PartnerOfferId was: ${availabilityResponse.partnerOfferId}, which is not equal to ${checkOfferDateAvailabilityRequest.partnerOfferId}")
      }
    }
    // The status spec exists only when a status is supplied, and its title names the expected
    // value.
    if(availabilityStatus.isDefined){
      val expectedAvailabilityStatus = availabilityStatus.get
      it(s"Should match the correct 'status': ${expectedAvailabilityStatus.toString}"){
        val errorDates =
          for{
            da <- availabilityResponse.availability
            if da.status != expectedAvailabilityStatus
          } yield {
            da.localDate
          }

        if(errorDates.nonEmpty){
          fail(s"availability status was not equal to $expectedAvailabilityStatus for dates: $errorDates")
        }
      }
    }
    it("Dates in the response should be within the date range of the request") {
      val errorDates =
        for {
          da <- availabilityResponse.availability
          // Both bounds are inclusive, because only dates strictly before minDate or strictly
          // after maxDate count as errors.
          if da.localDate.isBefore(checkOfferDateAvailabilityRequest.minDate) || da.localDate.isAfter(checkOfferDateAvailabilityRequest.maxDate)
        } yield {
          da.localDate
        }

      if (errorDates.nonEmpty) {
        fail(s"Dates in availability: $errorDates are out of the range of ${checkOfferDateAvailabilityRequest.minDate} through ${checkOfferDateAvailabilityRequest.maxDate}")
      }
    }

    it("Availability response 'availability' set should match the number of dates requested") {
      // The +1 counts both ends. For example, maxDate two days after minDate gives daysBetween = 2
      // and expects 3 entries.
      val numberOfDaysInRange: Int = Days.daysBetween(checkOfferDateAvailabilityRequest.minDate, checkOfferDateAvailabilityRequest.maxDate).getDays + 1

      if (availabilityResponse.availability.size != numberOfDaysInRange) {
        fail(s"Set of availabilities in response: ${availabilityResponse.availability.size} is not equal to the number of days requested: $numberOfDaysInRange days")
      }
    }

    if (isFreesellTest) {
      testAvailabilityResponseFreesell(availabilityResponse)
    } else {
      testAvailabilityResponseLimited(availabilityResponse, availabilityStatus)
    }
  }

  /**
   * Copies the six config fields into the request in the order the constructor takes them.
   */
  def generateCheckOfferDateAvailabilityRequest(availabilityTestConfig: AvailabilityTestConfig): CheckOfferDateAvailabilityRequest = {
    CheckOfferDateAvailabilityRequest(
      availabilityTestConfig.partnerSupplierBranchId,
      availabilityTestConfig.partnerActivityId,
      availabilityTestConfig.partnerOfferId,
      availabilityTestConfig.minDate,
      availabilityTestConfig.maxDate,
      availabilityTestConfig.minimumAccuracy
    )
  }

  /**
   * Turns each failure stage into a registered failing spec instead of an exception that would
   * abort the suite. A transport error, a JSON mapping error and any other parse or validation
   * error each get their own spec name.
   */
  def testCheckOfferDateAvailabilityValidResponse(checkOfferDateAvailabilityRequest: CheckOfferDateAvailabilityRequest, availabilityStatus: Option[AvailabilityStatus.Value], isFreesellTest: Boolean = false): Unit = {
    try {
      val response = requestAvailability(checkOfferDateAvailabilityRequest)

      // AvailabilityResponse.apply is passed so the shared mapping test can convert the parsed
      // basic body into the richer model.
      testResponseMapping(expectedResponse, response, AvailabilityResponse.apply)

      // The body is read once here, so the same text is both parsed and quoted in the "Bad
      // Response" message.
      val responseBodyString = response.response.getResponseBody
      describe("Response Body Tests") {
        try {
          val responseBody = LxJson.fromJsonString[AvailabilityResponseBasic](responseBodyString)
          val availabilityResponse = AvailabilityResponse(responseBody)

          testRequestIdentifier(response.requestIdentifier, availabilityResponse.responseHeader.requestIdentifier)

          info("Test Availability")
          testAvailabilityResponse(checkOfferDateAvailabilityRequest, availabilityResponse, availabilityStatus, isFreesellTest)
        } catch {
          // This case must stay ahead of the general Exception case. MappingException is itself an
          // Exception, so reversing the order would send it to "Bad Response".
          case e: MappingException => it("Json Mapping Failure") {
            fail(s"Response Body tests were skipped due to a Json mapping exception. ${e.getMessage}")
          }
          case e: Exception => {
            // The header is read outside `it`, so its value is captured while the suite is being
            // built.
            val responseContentType = response.response.getHeader("Content-Type")
            it("Bad Response") {
              fail(s"Response Body is not in the Correct format. ContentType: $responseContentType \n " +
                s"Exception: ${e.getMessage} \n " +
                s"Response Body: $responseBodyString")
            }
          }
        }
      }
    } catch {
      // With no response there is nothing to map, so a single failing spec carrying the HTTP
      // error's message replaces all the other checks.
      case e: HttpException => it("Failed to get a response from the request") {
        fail(e.getMessage)
      }
    }
  }

  /**
   * Always sends the default authenticated request, so the expected error type must come from the
   * request's ids or dates. isErrorCase = true tells the shared mapping test an error body is
   * expected.
   */
  def testCheckOfferDateAvailabilityErrorResponse(checkOfferDateAvailabilityRequest: CheckOfferDateAvailabilityRequest, checkOfferDateAvailabilityErrorType: ErrorTypes.Value): Unit = {
    try {
      val response = requestAvailability(checkOfferDateAvailabilityRequest)

      testResponseMapping(expectedResponse, response, AvailabilityResponse.apply, isErrorCase = true)

      testErrorResponse(response, checkOfferDateAvailabilityErrorType)
    } catch {
      // Same fallback as the valid path: a transport failure becomes one failing spec.
      case e: HttpException => it("Failed to get a response from the request") {
        fail(e.getMessage)
      }
    }
  }
}
