/*
 * Builds release-cancellation requests for a booking test config, sends each as a signed DELETE
 * call and registers ScalaTest specs that judge the reply. A valid request first creates a real
 * cancellation through CreateCancellationTests, while the other generator pairs a real sale id
 * with a random code so the server should reject it. requestReleaseCancellation does the HTTP
 * work, and the two test* methods call it, then register tests for either a successful body or an
 * expected error type. Requests are sent while specs are being registered, not inside the it
 * blocks, so failures are turned into registered failing tests.
 */
package teldevik.tests

import java.util.UUID

import teldevik.enumerations.{ErrorTypes, RequestMethod, TestType}
import teldevik.exceptions.{CommitSaleException, CreateCancellationException, HttpException}
import teldevik.models.config.BookingTestConfig
import teldevik.models.request.{ReleaseCancellationRequest, Request}
import teldevik.models.response._
import teldevik.models.response.cancellation.{ReleaseCancellationResponse, ReleaseCancellationResponseBasic}
import teldevik.utils.{HttpUtils, LxJson, RequestBuilder}
import org.json4s.MappingException
import org.scalatest.FunSpec

trait ReleaseCancellationTests extends FunSpec with CreateCancellationTests {

  private val maxReleaseCancellationResponseTime = 500

  /**
   * Shared by the valid and error paths; the two manifests let the mapping check read the body as
   * the basic type before wrapping it.
   */
  private val expectedResponse = ExpectedResponse[ReleaseCancellationResponseBasic, ReleaseCancellationResponse](
    testType = TestType.ReleaseCancellation,
    httpStatusCode = avtConfig.httpSuccessStatusCode,
    expectedResponseTime = maxReleaseCancellationResponseTime,
    version = avtConfig.globalOptions.apiVersion,
    basicResponseBody = manifest[ReleaseCancellationResponseBasic],
    responseBody = manifest[ReleaseCancellationResponse]
  )

  @throws(classOf[CreateCancellationException])
  def generateValidReleaseCancellationRequest(releaseCancellationTestConfig: BookingTestConfig): ReleaseCancellationRequest = {
    val createCancellationResponse = generateValidCreateCancellationResponse(releaseCancellationTestConfig)

    ReleaseCancellationRequest(
      partnerSupplierBranchId = releaseCancellationTestConfig.partnerSupplierBranchId,
      partnerSaleId = createCancellationResponse.partnerSaleId,
      cancellationCode = createCancellationResponse.cancellationCode
    )
  }

  @throws(classOf[CommitSaleException])
  def generateReleaseCancellationRequestWithoutCreatingCancellation(releaseCancellationTestConfig: BookingTestConfig): ReleaseCancellationRequest = {
    // The create request is only built, never sent, and serves just to supply a partnerSaleId.
    val createCancellationRequest = generateValidCreateCancellationRequest(releaseCancellationTestConfig)

    // A random cancellation code that no created cancellation can match
    ReleaseCancellationRequest(
      partnerSupplierBranchId = releaseCancellationTestConfig.partnerSupplierBranchId,
      partnerSaleId = createCancellationRequest.partnerSaleId,
      cancellationCode = UUID.randomUUID().toString
    )
  }

  def requestReleaseCancellation(releaseCancellationRequest: ReleaseCancellationRequest): AvtResponse = {
    // Each id is URL-encoded so that a value containing characters such as '/' or spaces stays
    // inside its own path segment.
    val url = s"${avtConfig.globalOptions.apiLocation}${avtConfig.globalOptions.relativeUrls.releaseSaleCancellation}" +
      s"/supplierBranches/${RequestBuilder.urlEncode(releaseCancellationRequest.partnerSupplierBranchId)}" +
      s"/sales/${RequestBuilder.urlEncode(releaseCancellationRequest.partnerSaleId)}" +
      s"/cancellation/${RequestBuilder.urlEncode(releaseCancellationRequest.cancellationCode)}"

    val requestId = HttpUtils.generateRequestIdentifier

    // The signature is computed from the same request id that goes into the headers, so both must
    // come from this one generated value.
    val authentication = HttpUtils.computeAuthentication(avtConfig.globalOptions.apiKey, requestId)

    val request = Request(url, RequestMethod.DELETE, requestId, authentication, avtConfig.globalOptions.apiVersion)

    val req = RequestBuilder.buildRequest(request)

    // The returned response carries the id that was sent, which testRequestIdentifier later
    // compares with the id echoed in the body.
    testRequest(req).copy(requestIdentifier = requestId)
  }

  /**
   * Registers two tests that compare only the branch and sale ids; the cancellation code is not
   * checked.
   */
  def testReleaseCancellationResponse(releaseCancellationRequest: ReleaseCancellationRequest, releaseCancellationResponse: ReleaseCancellationResponse): Unit = {
    it("Should match the Request partnerSupplierBranchId") {
      if (releaseCancellationResponse.partnerSupplierBranchId != releaseCancellationRequest.partnerSupplierBranchId) {
        fail(s"Response partnerSupplierBranchId: ${releaseCancellationResponse.partnerSupplierBranchId} is not equal to " +
          s"Request partnerSupplierBranchId: ${releaseCancellationRequest.partnerSupplierBranchId}")
      }
    }

    it("Should match the Request partnerSaleId") {
      if (releaseCancellationResponse.partnerSaleId != releaseCancellationRequest.partnerSaleId) {
        fail(s"Response partnerSaleId: ${releaseCancellationResponse.partnerSaleId} is not equal to " +
          s"Request partnerSaleId: ${releaseCancellationRequest.partnerSaleId}")
      }
    }
  }

  def testReleaseCancellationValidResponse(releaseCancellationRequest: ReleaseCancellationRequest): Unit = {
    try {
      val response = requestReleaseCancellation(releaseCancellationRequest)

      // Mapping checks run against the shared expectedResponse before the body is parsed again
      // below for field checks.
      testResponseMapping(expectedResponse, response, ReleaseCancellationResponse.apply)

      val responseBodyString = response.response.getResponseBody

      // Parsing happens while the describe block is registered, so a bad body becomes one failing
      // test instead of aborting the whole suite.
      describe("Response Body Tests") {
        try {
          val responseBody = LxJson.fromJsonString[ReleaseCancellationResponseBasic](responseBodyString)

          val releaseCancellationResponse = ReleaseCancellationResponse(responseBody)

          testRequestIdentifier(response.requestIdentifier, releaseCancellationResponse.responseHeader.requestIdentifier)

          info("Test Release Cancellation")
          testReleaseCancellationResponse(releaseCancellationRequest, releaseCancellationResponse)
        } catch {
          // json4s MappingException is an Exception, so this case must stay above the general one
          // or it would never be reached.
          case ex: MappingException => {
            it(s"Json Mapping Failure") {
              fail(s"Response Body tests were skipped due to a Json mapping exception. ${ex.getMessage}")
            }
          }
          case ex: Exception => {
            // The content type is read only here, to help explain a body that could not be parsed.
            val responseContentType = response.response.getHeader("Content-Type")
            it(s"Bad Response") {
              fail(s"Response Body is not in the Correct format. ContentType: $responseContentType \n Exception: ${ex.getMessage} \n Response Body: $responseBodyString")
            }
          }
        }
      }
    } catch {
      // Only HTTP failures are caught at this level; they become one failing test so that other
      // specs still run.
      case ex: HttpException => {
        it("Failed to get a response from the request") {
          fail(ex.getMessage)
        }
      }
    }
  }

  /**
   * The error type tells testErrorResponse which error the server is expected to report.
   */
  def testReleaseCancellationErrorResponse(releaseCancellationRequest: ReleaseCancellationRequest, releaseCancellationErrorType: ErrorTypes.Value): Unit = {
    try {
      val response = requestReleaseCancellation(releaseCancellationRequest)

      // isErrorCase = true marks an error body as expected, and testErrorResponse then checks
      // it against the given error type.
      testResponseMapping(expectedResponse, response, ReleaseCancellationResponse.apply, isErrorCase = true)

      testErrorResponse(response, releaseCancellationErrorType)
    } catch {
      case ex: HttpException => {
        it("Failed to get a response from the request") {
          fail(ex.getMessage)
        }
      }
    }
  }
}
