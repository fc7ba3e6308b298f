package teldevik.tests

import teldevik.enumerations.ErrorTypes
import teldevik.enumerations.TestType
import teldevik.exceptions.{CommitSaleException, CreateCancellationException, CreateSaleException, HttpException}
import teldevik.models.config.BookingTestConfig
import teldevik.models.request._
import teldevik.models.response.cancellation.{CreateCancellationResponse, CreateCancellationResponseBasic}
import teldevik.models.response.errorresponse.ErrorResponseBasic
import teldevik.models.response.sale.{CommitSaleResponse, CreateSaleResponse}
import teldevik.models.response.{AvtResponse, ExpectedResponse, ResponseHeader}
import teldevik.utils.{HttpUtils, LxJson, RequestBuilder}
import org.joda.time.{DateTime, DateTimeZone}
import org.json4s.MappingException
import org.scalatest.FunSpec

trait CreateCancellationTests extends FunSpec with CommitSaleTests {

  /**
   * Hold length sent in every cancellation request built here; 300 seconds is five minutes.
   */
  val holdDurationSeconds = 300
  /**
   * Passed to ExpectedResponse as expectedResponseTime for every cancellation check.
   */
  private val maxCreateCancellationResponseTime = 2400

  private val expectedResponse = ExpectedResponse[CreateCancellationResponseBasic, CreateCancellationResponse](testType = TestType.CreateCancellation, httpStatusCode = avtConfig.httpSuccessStatusCode, expectedResponseTime = maxCreateCancellationResponseTime,
    version = avtConfig.globalOptions.apiVersion, basicResponseBody = manifest[CreateCancellationResponseBasic], responseBody = manifest[CreateCancellationResponse])

  /**
    * Generates a valid [[CreateCancellationResponse]] object using a valid [[CreateSaleResponse]],
    * a valid [[CommitSaleRequest]] and a valid [[CreateCancellationRequest]].
    * @param createCancellationTestConfig The AVT config for the test we are currently running.
    * @return the [[CreateCancellationResponse]] object
    */
  @throws[CreateSaleException]
  @throws[CommitSaleException]
  @throws[CreateCancellationException]
  def generateValidCreateCancellationResponse(createCancellationTestConfig: BookingTestConfig): CreateCancellationResponse = {
    info("Sending Create Sale POST Request first and then Commit Sale PUT Request")
    // Sale and commit failures are rewrapped so callers of this method see a
    // CreateCancellationException naming the failed step.
    val request = try {
      generateValidCreateCancellationRequest(createCancellationTestConfig)
    } catch {
      case ex: CreateSaleException => throw new CreateCancellationException(s"Exception was thrown during createSale. Exception message: ${ex.getMessage}")
      case ex: CommitSaleException => throw new CreateCancellationException(s"Exception was thrown during commitSale. Exception message: ${ex.getMessage}")
    }
    generateCreateCancellationResponse(request)
  }

  @throws[CreateCancellationException]
  def generateCreateCancellationResponse(createCancellationRequest: CreateCancellationRequest): CreateCancellationResponse = {
    info("Sending Create Cancellation POST Request and validating response")
    val avtResponse: AvtResponse = try {
      requestCreateCancellation(createCancellationRequest)
    } catch {
      // Transport failures are rewrapped so this method only throws CreateCancellationException.
      case e: HttpException => throw new CreateCancellationException(s"Exception thrown during POST request. Exception message: ${e.getMessage}")
    }
    try {
      val createCancellationResponseBasic = LxJson.fromJsonString[CreateCancellationResponseBasic](avtResponse.response.getResponseBody())
      // Captured before conversion; used only by the fallback response.
      val utcCurrentTime: DateTime = DateTime.now(DateTimeZone.UTC)
      try {
        CreateCancellationResponse(createCancellationResponseBasic)
      } catch {
        // If the full model can't be built from a parsed body, a fallback response is returned
        // instead of failing. It keeps the request identifier, ids and cancellationCode, sets
        // the header's second field to -1, and uses the current UTC time as utcHoldExpiration.
        // The field checks in testCreateCancellationResponse can still run against it.
        case e: MappingException => CreateCancellationResponse(responseHeader = ResponseHeader(createCancellationResponseBasic.responseHeader.requestIdentifier, -1), partnerSupplierBranchId = createCancellationResponseBasic.partnerSupplierBranchId, partnerSaleId = createCancellationResponseBasic.partnerSaleId,
          utcHoldExpiration = utcCurrentTime, cancellationCode = createCancellationResponseBasic.cancellationCode)
      }
    } catch {
      // The body didn't parse as a cancellation response, so it is re-read as an error response
      // to report the server's errorType and errorMessage. Exceptions thrown from this handler
      // are not caught by the `case e: Exception` below.
      case e: MappingException =>
        try {
          val errorResponseBasic = LxJson.fromJsonString[ErrorResponseBasic](avtResponse.response.getResponseBody())
          throw new CreateCancellationException(s"Response Body from Create Cancellation was converted into an Error Response when a valid response was expected. " +
            s"errorType: ${errorResponseBasic.responseHeader.errorType} " +
            s"errorMessage: ${errorResponseBasic.responseHeader.errorMessage.getOrElse("")}")
        } catch {
          // Neither shape parsed. The message reports the first mapping failure `e`, not `me`.
          case me: MappingException => throw new CreateCancellationException(s"Response Body from Create Cancellation could not be converted to a proper CreateCancellationResponse model. Exception message: ${e.getMessage}")
        }
      // Catches any other failure while reading or mapping the body and reports it as a
      // CreateCancellationException.
      case e: Exception => throw new CreateCancellationException("Exception was thrown during mapping the response model. " +
        s"This is most likely caused by invalid content-type or an empty response body. Exception message: ${e.getMessage}")
    }
  }

  /**
    * Generates a valid [[CreateCancellationRequest]] object using a valid [[CreateSaleResponse]]
    * and a valid [[CommitSaleRequest]]  .
    * @param createCancellationTestConfig The AVT config for the test we are currently running.
    * @return the [[CreateCancellationRequest]] object
    */
  @throws[CreateSaleException]
  @throws[CommitSaleException]
  def generateValidCreateCancellationRequest(createCancellationTestConfig: BookingTestConfig): CreateCancellationRequest = {
    val commitSaleResponse = generateValidCommitSaleResponse(createCancellationTestConfig)
    generateCreateCancellationReqFromCommitSale(commitSaleResponse, createCancellationTestConfig)
  }

  /**
    * Generates a valid [[CreateCancellationRequest]] from a [[CommitSaleResponse]]
    * @param commitSaleResponse [[CommitSaleResponse]]
    * @param createCancellationTestConfig The AVT config for the test we are currently running.
    * @return a valid [[CreateCancellationRequest]]
    */
  def generateCreateCancellationReqFromCommitSale(commitSaleResponse: CommitSaleResponse, createCancellationTestConfig: BookingTestConfig): CreateCancellationRequest = {
    // The branch id comes from the test config, while the sale id comes from the committed sale,
    // so both must refer to the same branch.
    CreateCancellationRequest(partnerSupplierBranchId = createCancellationTestConfig.partnerSupplierBranchId, partnerSaleId = commitSaleResponse.partnerSaleId,
      model = CreateCancellationRequestModel(holdDurationSeconds = holdDurationSeconds))
  }

  /**
    * Generates a [[CreateCancellationRequest]] with a valid [[CreateSaleResponse]], but without doing a Commit Sale
    * @param createCancellationTestConfig The AVT config for the test we are currently running.
    * @return the [[CreateCancellationRequest]] object
    */
  @throws[CreateSaleException]
  def generateCreateCancellationRequestWithoutCommitSale(createCancellationTestConfig: BookingTestConfig): CreateCancellationRequest = {
    // The sale is built from the saleNotCommitted config rather than the given one and is never
    // committed. The branch id still comes from the given config.
    val createSaleRequest = generateCreateSaleRequest(avtConfig.createCancellationTests.saleNotCommitted)
    val createSaleResponse = generateValidCreateSaleResponse(createSaleRequest)
    CreateCancellationRequest(partnerSupplierBranchId = createCancellationTestConfig.partnerSupplierBranchId, partnerSaleId = createSaleResponse.partnerSaleId,
      model = CreateCancellationRequestModel(holdDurationSeconds = holdDurationSeconds))
  }

  /**
    * Creates an [[AvtResponse]] object using a url, a [[CreateCancellationRequest]] and an API key
    * @param createCancellationRequest the [[CreateCancellationRequest]]
    * @return [[AvtResponse]]
    */
  def requestCreateCancellation(createCancellationRequest: CreateCancellationRequest): AvtResponse = {
    // Both ids are url-encoded because they are inserted as path segments.
    val url = s"${avtConfig.globalOptions.apiLocation}${avtConfig.globalOptions.relativeUrls.createSaleCancellation}/supplierBranches/${RequestBuilder.urlEncode(createCancellationRequest.partnerSupplierBranchId)}/sales/${RequestBuilder.urlEncode(createCancellationRequest.partnerSaleId)}/cancellation"
    val requestId = HttpUtils.generateRequestIdentifier
    // The authentication is computed over the same identifier that is sent with the request.
    val authentication = HttpUtils.computeAuthentication(avtConfig.globalOptions.apiKey, requestId)
    val request = Request(url = url, method = teldevik.enumerations.RequestMethod.POST, requestIdentifier = requestId,
      requestAuthentication = authentication, version = avtConfig.globalOptions.apiVersion, jsonData = LxJson.toJsonString(createCancellationRequest.model))
    val req = RequestBuilder.buildRequest(request)
    // Stamps the sent identifier on the result so testRequestIdentifier can compare it with the
    // one echoed in the response header.
    testRequest(req).copy(requestIdentifier = requestId)
  }

  /**
   * Only registers specs; the checks run later against the captured request and response.
   */
  def testCreateCancellationResponse(createCancellationRequest: CreateCancellationRequest, createCancellationResponse: CreateCancellationResponse): Unit = {

    it("Should match the Request partnerSupplierBranchId") {
      if (createCancellationResponse.partnerSupplierBranchId != createCancellationRequest.partnerSupplierBranchId)
        fail(s"Response partnerSupplierBranchId: ${createCancellationResponse.partnerSupplierBranchId} " +
          s"is not equal to Request partnerSupplierBranchId: ${createCancellationRequest.partnerSupplierBranchId}")
    }
    it("Should match the Request partnerSaleId") {
      if (createCancellationResponse.partnerSaleId != createCancellationRequest.partnerSaleId)
        fail(s"Response partnerSaleId: ${createCancellationResponse.partnerSaleId} " +
          s"is not equal to Request partnerSaleId: ${createCancellationRequest.partnerSaleId}")
    }
    it("Should have a cancellationCode") {
      // Trimmed so a code made only of whitespace also fails.
      if (createCancellationResponse.cancellationCode.trim.isEmpty)
        fail("Response cancellationCode was empty")
    }
  }

  /**
    * Tests a request against the current Avt Environment, using a locally generated [[CreateCancellationRequest]] and validates the result
    * @param createCancellationRequest The [[CreateCancellationRequest]] containing data that was used in the request
    */
  def testCreateCancellationValidResponse(createCancellationRequest: CreateCancellationRequest): Unit = {
    try {
      val response = requestCreateCancellation(createCancellationRequest)
      // Mapping and status checks run first; the body tests below parse the same body again
      // independently.
      testResponseMapping[CreateCancellationResponseBasic, CreateCancellationResponse](expectedResponse, response, CreateCancellationResponse(_))

      val responseBodyString = response.response.getResponseBody()
      describe("Response Body Tests") {
        try {
          val responseBody = LxJson.fromJsonString[CreateCancellationResponseBasic](responseBodyString)
          val createCancellationResponse = CreateCancellationResponse(responseBody)

          testRequestIdentifier(response.requestIdentifier, createCancellationResponse.responseHeader.requestIdentifier)

          info("Test Create Cancellation")

          testCreateCancellationResponse(createCancellationRequest, createCancellationResponse)
        } catch {
          // Mapping failures become a failing spec, so the report shows them instead of the suite
          // aborting.
          case ex: MappingException => it("Json Mapping Failure") {
            fail("Response Body tests were skipped due to a Json mapping exception. " + ex.getMessage)
          }
          case ex: Exception =>
            val responseContentType = response.response.getHeader("Content-Type")
            it("Bad Response") {
              fail(s"Response Body is not in the Correct format. " +
                s"ContentType: ${responseContentType} \n Exception: ${ex.getMessage} \n Response Body: ${responseBodyString}")
            }
        }
      }
    } catch {
      // With no response at all, a single failing spec is registered and no response tests run.
      case ex: HttpException => it("Failed to get a response from the request") {
        fail(ex.getMessage)
      }
    }
  }

  /**
    * Tests a request against the current Avt Environment, using a locally generated [[CreateCancellationRequest]] and validates
    * the returned error response to make sure that we got the [[ErrorTypes]] value that we were expecting.
    * @param createCancellationRequest The [[CreateCancellationRequest]] containing data that was used in the request
    * @param createCancellationErrorType The expected [[ErrorTypes]] value
    */
  def testCreateCancellationErrorResponse(createCancellationRequest: CreateCancellationRequest, createCancellationErrorType: ErrorTypes.Value): Unit = {
    try {
      val response = requestCreateCancellation(createCancellationRequest)
      // isErrorCase = true makes the mapping check expect an error body; the status is still
      // httpSuccessStatusCode.
      testResponseMapping[CreateCancellationResponseBasic, CreateCancellationResponse](expectedResponse, response, CreateCancellationResponse(_), isErrorCase = true)

      testErrorResponse(response, createCancellationErrorType)
    } catch {
      case ex: HttpException => it("Failed to get a response from the request") {
        fail(ex.getMessage)
      }
    }
  }
}
