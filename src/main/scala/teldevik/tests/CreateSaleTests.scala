/*
 * Builds Create Sale requests from booking test configuration, sends them as POST calls, and
 * checks the JSON replies as ScalaTest FunSpec specs. A request is built first, with a fresh
 * random referenceId and, in GT mode, additional criteria; requestCreateSale turns it into an HTTP
 * call through RequestBuilder and the shared testRequest. The response body is parsed in two
 * stages, first into CreateSaleResponseBasic and then into CreateSaleResponse, by both
 * generateValidCreateSaleResponse and the test methods. The test methods register describe and it
 * blocks that read avtConfig and the shared expectedResponse, so their checks are reported when
 * the suite runs rather than when the methods return.
 */
package teldevik.tests

import java.util.UUID
import teldevik.enumerations.{ErrorTypes, RequestMethod, TestType}
import teldevik.exceptions.{CreateSaleException, HttpException}
import teldevik.models.config.BookingTestConfig
import teldevik.models.request.{CreateSaleRequest, CreateSaleRequestModel, Request}
import teldevik.models.response.{AvtResponse, ExpectedResponse, ResponseHeader}
import teldevik.models.response.errorresponse.ErrorResponseBasic
import teldevik.models.response.sale.{CreateSaleResponse, CreateSaleResponseBasic}
import teldevik.utils.{HttpUtils, LxJson, RequestBuilder}
import org.joda.time.{DateTime, DateTimeZone}
import org.json4s.MappingException
import org.scalatest.FunSpec

trait CreateSaleTests extends FunSpec with SharedHttpTests {

  /**
   * Response time limit handed to ExpectedResponse along with the success status code and API
   * version.
   */
  private val maxCreateSaleResponseTime = 2400

  /**
   * Shared by the valid and error test paths; the two manifests let testResponseMapping
   * deserialize both the basic and the full response types even though they are generic
   * parameters.
   */
  private val expectedResponse = ExpectedResponse[CreateSaleResponseBasic, CreateSaleResponse](TestType.CreateSale, avtConfig.httpSuccessStatusCode,
    maxCreateSaleResponseTime, avtConfig.globalOptions.apiVersion, manifest[CreateSaleResponseBasic], manifest[CreateSaleResponse])

  /**
   * Each call draws a new UUID referenceId, so two requests built from the same config never share
   * one; the later referenceId check must be given this exact request instance.
   */
  def generateCreateSaleRequest(createSaleTestConfig: BookingTestConfig, roundTripBooking: Boolean = false): CreateSaleRequest = {
    //Additional Criteria is only required if the testType is a GTTest, check here
    val additionalCriteria = if(avtConfig.globalOptions.isGT && roundTripBooking){
      // roundTripBooking only has an effect in GT mode; outside GT the criteria list is empty
      // whatever the flag says.
      avtConfig.gtTestConfig.roundTripAdditionalCriteria
    } else if(avtConfig.globalOptions.isGT){
      avtConfig.gtTestConfig.oneWayAdditionalCriteria
    } else {
      List()
    }

    CreateSaleRequest(
      partnerSupplierBranchId = createSaleTestConfig.partnerSupplierBranchId,
      model = CreateSaleRequestModel(
        referenceId = UUID.randomUUID().toString,
        partnerActivityId = createSaleTestConfig.partnerActivityId,
        partnerOfferId = createSaleTestConfig.partnerOfferId,
        localDate = createSaleTestConfig.localDate,
        ticketTypes = createSaleTestConfig.ticketTypes,
        guests = createSaleTestConfig.guests,
        holdDurationSeconds = createSaleTestConfig.holdDurationSeconds,
        additionalCriteria = additionalCriteria
      )
    )
  }

  /**
    * Sends a Create Sale Request and generates a valid Create Sale Response.
    *
    * @param createSaleRequest The request to get a response from
    * @return A valid Create Sale Response
    */
  @throws(classOf[CreateSaleException])
  def generateValidCreateSaleResponse(createSaleRequest: CreateSaleRequest): CreateSaleResponse = {
    // Unlike the test* methods, this method throws instead of registering failing specs, so
    // callers can stop a flow that depends on a created sale.
    info("Sending Create Sale POST Request and validating Create Sale Response")
    // Perform HTTP request and get response
    val avtResponse = try {
      requestCreateSale(createSaleRequest)
    } catch {
      // HttpException is wrapped so callers only need to handle CreateSaleException.
      case httpException: HttpException =>
        throw new CreateSaleException("Exception thrown during POST request. Exception message: " + httpException.getMessage)
    }

    //Check if response can be converted to valid response basic
    try {
      // A MappingException here skips the inner conversion and is handled by the outer catch,
      // which then tries the error-response shape.
      val createSaleResponseBasic = LxJson.fromJsonString[CreateSaleResponseBasic](avtResponse.response.getResponseBody)

      // Captured before the conversion so it can serve as the fallback utcHoldExpiration below.
      val utcCurrentTime = DateTime.now(DateTimeZone.UTC)

      //Check if response can be converted to Create Sale Response
      try {
        CreateSaleResponse(createSaleResponseBasic)
      } catch {
        // This inner catch swallows conversion failures, so only parse failures of the basic model
        // reach the outer MappingException handler; the fallback uses -1 in the ResponseHeader and
        // the current UTC time as the hold expiration.
        case mappingException: MappingException =>
          //If the sale was on Request, then return the response so we can test what we can. Provide default values for utcHoldExpiration.
          CreateSaleResponse(
            ResponseHeader(createSaleResponseBasic.responseHeader.requestIdentifier, -1),
            createSaleResponseBasic.partnerSupplierBranchId,
            createSaleResponseBasic.referenceId,
            createSaleResponseBasic.partnerSaleId,
            utcCurrentTime
          )
      }

    } catch {
      case mappingException: MappingException =>
        //Check if response can be converted to an error response
        try {
          val errorResponseBasic = LxJson.fromJsonString[ErrorResponseBasic](avtResponse.response.getResponseBody)
          // Thrown inside a try that only catches MappingException, so this CreateSaleException
          // escapes unchanged to the caller.
          throw new CreateSaleException(s"Response Body from Create Sale was converted into an Error Response when a valid response was expected. errorType: ${errorResponseBasic.responseHeader.errorType} errorMessage: ${errorResponseBasic.responseHeader.errorMessage.getOrElse("")}")
        } catch {
          case _: MappingException =>
            // Reports the message of the first, CreateSaleResponseBasic mapping failure, not the
            // one from the error-model attempt.
            throw new CreateSaleException(s"Response Body from Create Sale could not be converted to a proper CreateSaleResponse model. Exception message: ${mappingException.getMessage}")
        }

      case e: Exception =>
        throw new CreateSaleException("Exception was thrown during mapping the response model. This is most likely caused by invalid content-type or an empty response body. Exception message: " + e.getMessage)
    }
  }

  def requestCreateSale(createSaleRequest: CreateSaleRequest): AvtResponse = {
    // The supplier branch id is URL-encoded so characters such as slashes or spaces cannot break
    // the path segment.
    val url: String = avtConfig.globalOptions.apiLocation +
      avtConfig.globalOptions.relativeUrls.createSale +
      "/supplierBranches/" +
      RequestBuilder.urlEncode(createSaleRequest.partnerSupplierBranchId) +
      "/sales"

    val requestId: String = HttpUtils.generateRequestIdentifier
    // The same requestId is used to compute the authentication value and is stamped on the
    // returned AvtResponse, so testRequestIdentifier can compare it with the identifier echoed in
    // the response header.
    val authentication = HttpUtils.computeAuthentication(avtConfig.globalOptions.apiKey, requestId)

    val request: Request = Request(
      url = url,
      method = RequestMethod.POST,
      requestIdentifier = requestId,
      requestAuthentication = authentication,
      version = avtConfig.globalOptions.apiVersion,
      jsonData = LxJson.toJsonString(createSaleRequest.model)
    )

    val req = RequestBuilder.buildRequest(request)

    testRequest(req).copy(requestIdentifier = requestId)
  }

  def testCreateSaleResponse(createSaleRequest: CreateSaleRequest, createSaleResponse: CreateSaleResponse, utcTimeAtCreateSaleRequest: DateTime): Unit = {
    it("Should match the Request partnerSupplierBranchId") {
      if (createSaleResponse.partnerSupplierBranchId != createSaleRequest.partnerSupplierBranchId) {
        fail(s"Response partnerSupplierBranchId: ${createSaleResponse.partnerSupplierBranchId} is not equal to Request partnerSupplierBranchId: ${createSaleRequest.partnerSupplierBranchId}")
      }
    }

    it("Should match the Request referenceId") {
      if (createSaleResponse.referenceId != createSaleRequest.model.referenceId) {
        fail(s"Response referenceId: ${createSaleResponse.referenceId} is not equal to Request referenceId: ${createSaleRequest.model.referenceId}")
      }
    }

    it("Should have a partnerSaleId") {
      if (createSaleResponse.partnerSaleId.trim.isEmpty) {
        fail("Response partnerSaleId was empty")
      }
    }

    it("Should have a valid utcHoldExpiration") {
      // With a request time of 12:00:00 and holdDurationSeconds 900 the threshold is 12:15:00; an
      // expiration of 12:14:59 fails, while exactly 12:15:00 passes because isBefore is false for
      // equal instants.
      val utcTimeAtRequestPlusHoldTime = utcTimeAtCreateSaleRequest.plusSeconds(createSaleRequest.model.holdDurationSeconds)
      //utcTimeAtCreateSaleRequest stands in for the start of the hold. test if the expiration is before that plus the hold duration.
      if (createSaleResponse.utcHoldExpiration.isBefore(utcTimeAtRequestPlusHoldTime)) {
        fail(s"Response utcHoldExpiration: ${createSaleResponse.utcHoldExpiration} was before the Request hold duration of ${createSaleRequest.model.holdDurationSeconds}. For this request, utcHoldExpiration should be after $utcTimeAtRequestPlusHoldTime")
      }
    }

    //Only for GT tests.
    if (avtConfig.globalOptions.isGT) {
      it("Should have valid Additional Criteria with a correct pickupTime") {
        val pickupTimeKey = "pickupTime"

        //If no pickupTime can be found, create sale response is not valid
        if (!createSaleResponse.additionalCriteria.exists(ac => ac.keySet.contains(pickupTimeKey))) {
          fail(s"No Pickup Time '$pickupTimeKey' key could be found in the additionalCriteria list for this sale in the response additionalCriteria: ${createSaleResponse.additionalCriteria.mkString(",")}")
        } else {
          //If a pickupTime is found, attempt to convert it into a DateTime for assurance that it is a valid date
          val pickupTimes: Seq[String] = createSaleResponse.additionalCriteria
            .filter(m => m.contains(pickupTimeKey))
            .map(m => m.getOrElse(pickupTimeKey, "").asInstanceOf[String])

          try {
            // The parsed DateTimes are discarded; the parse only validates the values, and the
            // first invalid one aborts with the message listing every pickupTime.
            pickupTimes.map(pt => new DateTime(pt))
          } catch {
            case illegalArgumentException: IllegalArgumentException =>
              fail(s"A $pickupTimeKey could not be converted into a DateTime. Exception message: ${illegalArgumentException.getMessage}. All pickupTimes: ${pickupTimes.mkString(", ")}.")
          }
        }
      }
    }
  }

  def testCreateSaleValidResponse(createSaleRequest: CreateSaleRequest): Unit = {
    try {
      // Taken before the request is sent so that network latency cannot push the hold-expiration
      // threshold later than the server's own start of the hold.
      val utcCurrentTime = DateTime.now(DateTimeZone.UTC)
      val response = requestCreateSale(createSaleRequest)

      //Test Response.
      testResponseMapping(expectedResponse, response, CreateSaleResponse.apply)

      val responseBodyString = response.response.getResponseBody

      // The describe body runs while the suite is being built, so a parse failure here becomes one
      // failing spec instead of aborting construction of the whole suite.
      describe("Response Body Tests") {
        try {
          val responseBody = LxJson.fromJsonString[CreateSaleResponseBasic](responseBodyString)
          val createSaleResponse = CreateSaleResponse(responseBody)

          // Compares the identifier sent with the request against the one echoed in the parsed
          // response header.
          testRequestIdentifier(response.requestIdentifier, createSaleResponse.responseHeader.requestIdentifier)

          info("Test Create Sale")
          testCreateSaleResponse(createSaleRequest, createSaleResponse, utcCurrentTime)

        } catch {
          case mappingException: MappingException =>
            it("Json Mapping Failure") {
              fail(s"Response Body tests were skipped due to a Json mapping exception. ${mappingException.getMessage}")
            }
          case e: Exception =>
            // The Content-Type header is read for the failure message, since an unparseable body
            // often comes from a non-JSON reply.
            val responseContentType = response.response.getHeader("Content-Type")
            it("Bad Response") {
              fail(s"Response Body is not in the Correct format. ContentType: $responseContentType \n Exception: ${e.getMessage} \n Response Body: $responseBodyString")
            }
        }
      }
    } catch {
      // An HTTP failure happens before any specs are registered for this request, so it is
      // reported as this single failing spec.
      case httpException: HttpException => it("Failed to get a response from the request") {
        fail(httpException.getMessage)
      }
    }
  }

  def testCreateSaleErrorResponse(createSaleRequest: CreateSaleRequest, createSaleErrorType: ErrorTypes.Value): Unit = {
    try {
      val response = requestCreateSale(createSaleRequest)

      // isErrorCase tells the shared mapping test that a successful CreateSaleResponse mapping is
      // not expected here.
      testResponseMapping(expectedResponse, response, CreateSaleResponse.apply, isErrorCase = true)

      // Checks the error body against the expected error type after the mapping checks are
      // registered.
      testErrorResponse(response, createSaleErrorType)

    } catch {
      case httpException: HttpException => it("Failed to get a response from the request") {
        fail(httpException.getMessage)
      }
    }
  }

}
