package teldevik.tests

import teldevik.enumerations.{ErrorTypes, RequestMethod, TestType}
import teldevik.exceptions.{CommitCancellationException, CreateCancellationException, CommitSaleException, HttpException}
import teldevik.models.config.BookingTestConfig
import teldevik.models.request.{CreateCancellationRequest, CommitCancellationRequest, Request}
import teldevik.models.response.cancellation.{CreateCancellationResponse, CommitCancellationResponseBasic, CommitCancellationResponse}
import teldevik.models.response.errorresponse.ErrorResponseBasic
import teldevik.models.response.{ResponseHeader, AvtResponse, ExpectedResponse}
import teldevik.utils.{LxJson, HttpUtils, RequestBuilder}
import org.joda.time.{DateTimeZone, DateTime}
import org.json4s.MappingException
import org.scalatest.FunSpec
import java.util.UUID

/** Tests for testing the CommitCancellation End Point of AVT
  *
  */
trait CommitCancellationTests extends FunSpec
  with CreateCancellationTests with GetSaleTests{

  /**
   * The Maximum Time in milliseconds the CommitCancellation Request should take
   */
  private val maxCommitCancellationResponseTime = 2400
  /**
   * The Expected Response from all CommitCancellation Request
   */
  private val expectedResponse = new ExpectedResponse[CommitCancellationResponseBasic, CommitCancellationResponse](TestType.CommitCancellation,
    avtConfig.httpSuccessStatusCode, maxCommitCancellationResponseTime, avtConfig.globalOptions.apiVersion,
    manifest[CommitCancellationResponseBasic], manifest[CommitCancellationResponse])

  /**
   * Generate a Valid CommitCancellation Request Model
   * @throws teldevik.exceptions.CreateCancellationException Thrown if CreateCancellationRequest fails
   * @return a CommitCancellationRequest
   */
  @throws(classOf[CreateCancellationException])
  def generateValidCommitCancellationRequest(commitCancellationTestConfig: BookingTestConfig): CommitCancellationRequest = {
    // A cancellation is created first so the commit carries a partnerSaleId and cancellationCode
    // that CreateCancellation actually returned.
    val createCancellationResponse: CreateCancellationResponse = generateValidCreateCancellationResponse(commitCancellationTestConfig)
    generateCommitCancellationReqFromCreateCancellation(createCancellationResponse, commitCancellationTestConfig)
  }

  /**
   * Generate a Valid CommitCancellationRequest Model from a CreateCancellationResponse Model
   * @param createCancellationResponse The CreateCancellation Response Model used to generate the CommitCancellation Request Model
   * @return A CommitCancellation Request Model
   */
  def generateCommitCancellationReqFromCreateCancellation(createCancellationResponse: CreateCancellationResponse,
                                                         commitCancellationTestConfig: BookingTestConfig):
  CommitCancellationRequest = {
    new CommitCancellationRequest(partnerSupplierBranchId = commitCancellationTestConfig.partnerSupplierBranchId,
      partnerSaleId = createCancellationResponse.partnerSaleId,
      cancellationCode = createCancellationResponse.cancellationCode)
  }

  /**
   * Generate a CommitCancellation Request Model without calling a CreateCancellation Request first
   * @throws CommitSaleException Thrown if CreateCancellation Request (used to generate the data for CommitCancellationRequest) fails
   * @return A CommitCancellationRequest Model
   */
  @throws(classOf[CommitSaleException])
  def generateCommitCancellationRequestWithoutCreatingCancellation(commitCancellationTestConfig: BookingTestConfig):
  CommitCancellationRequest = {
    val createCancellationRequest: CreateCancellationRequest = generateValidCreateCancellationRequest(commitCancellationTestConfig)

    // The cancellationCode is a fresh random UUID rather than one returned by CreateCancellation,
    // so it belongs to no created cancellation for this sale.
    new CommitCancellationRequest(partnerSupplierBranchId = commitCancellationTestConfig.partnerSupplierBranchId,
      partnerSaleId = createCancellationRequest.partnerSaleId,
      cancellationCode = UUID.randomUUID().toString)
  }

  /**
   * Request A CommitCancellation
   * @param commitCancellationRequest The CommitCancellationRequest Model which holds the required request data
   * @return An AvtResponse Object
   */
  def requestCommitCancellation(commitCancellationRequest: CommitCancellationRequest): AvtResponse = {
    // Each path value is URL-encoded so a reserved character in an id stays inside its segment,
    // e.g. a branch id "a/b" is sent as "a%2Fb". apiLocation and the relative URL are joined as is
    // and must supply their own slashes.
    val url: String = s"${avtConfig.globalOptions.apiLocation}" + s"${avtConfig.globalOptions.relativeUrls.commitSaleCancellation}" +
      s"/supplierBranches/${RequestBuilder.urlEncode(commitCancellationRequest.partnerSupplierBranchId)}" +
      s"/sales/${RequestBuilder.urlEncode(commitCancellationRequest.partnerSaleId)}" +
      s"/cancellation/${RequestBuilder.urlEncode(commitCancellationRequest.cancellationCode)}"
    val requestId = HttpUtils.generateRequestIdentifier
    // The authentication is computed from the same requestId that goes into the request, so both
    // must come from this one call.
    val authentication = HttpUtils.computeAuthentication(avtConfig.globalOptions.apiKey, requestId)

    val request = Request(url, RequestMethod.PUT, requestId, authentication, avtConfig.globalOptions.apiVersion)

    val req = RequestBuilder.buildRequest(request)

    // The identifier generated here replaces the one in the result, so testRequestIdentifier later
    // compares the response header with the id actually sent.
    testRequest(req).copy(requestIdentifier = requestId)
  }

  /**
   * Validates that the Response Model matches the expected values from the Request Model
   * @param commitCancellationRequest The CommitCancellationRequest Model which holds the required request data
   * @param commitCancellationResponse The CommitCancellationResponse Model which holds the data to be validated
   */
  def testCommitCancellationResponse(commitCancellationRequest: CommitCancellationRequest, commitCancellationResponse: CommitCancellationResponse): Unit = {
    // These checks register ScalaTest cases and run later, not when this method is called.
    it("Should match the Request partnerSupplierBranchId") {
      if(commitCancellationResponse.partnerSupplierBranchId != commitCancellationRequest.partnerSupplierBranchId)
        fail(s"Response partnerSupplierBranchId: ${commitCancellationResponse.partnerSupplierBranchId} is not equal to " +
          s"Request partnerSupplierBranchId: ${commitCancellationRequest.partnerSupplierBranchId}")
    }

    it("Should match the Request partnerSaleId") {
      if(commitCancellationResponse.partnerSaleId != commitCancellationRequest.partnerSaleId)
        fail(s"Response partnerSaleId: ${commitCancellationResponse.partnerSaleId} is not equal to " +
          s"Request partnerSaleId: ${commitCancellationRequest.partnerSaleId}")
    }
  }

  /**
   * Generates a Valid CommitCancellationResponse Model
   * @param commitCancellationRequest A CommitCancellationRequest that is to be used as part of the request
   * @throws CommitCancellationException Will be thrown if anything in the CommitCancellation process fails
   * @return A CommitCancellationResponse Model
   */
  @throws(classOf[CommitCancellationException])
  def generateValidCommitCancellationResponse(commitCancellationRequest: CommitCancellationRequest): CommitCancellationResponse = {
    info("Sending CommitCancellation PUT Request and validating CommitCancellation Sale Response")

    val avtResponse: AvtResponse = try {
      requestCommitCancellation(commitCancellationRequest)
    } catch {
      case e: HttpException => throw new CommitCancellationException(s"Exception thrown during POST request. Exception message: ${e.getMessage}")
    }

    //Map Response Model
    try {
      // A body that does not fit CommitCancellationResponseBasic raises a MappingException here,
      // which the outer catch treats as a possible error response.
      val commitCancellationResponseBasic: CommitCancellationResponseBasic = LxJson.fromJsonString[CommitCancellationResponseBasic](avtResponse.response.getResponseBody)

      val currentDateTime = DateTime.now(DateTimeZone.UTC)

      try {
        CommitCancellationResponse(commitCancellationResponseBasic)
      } catch {
        // When only the full conversion fails, no exception reaches the caller. A response is
        // still returned from the basic model's requestIdentifier, partnerSupplierBranchId and
        // partnerSaleId, with -1 as the header's second argument.
        case e: MappingException => new CommitCancellationResponse(new ResponseHeader(commitCancellationResponseBasic.responseHeader.requestIdentifier, -1), commitCancellationResponseBasic.partnerSupplierBranchId, commitCancellationResponseBasic.partnerSaleId)
      }
    } catch {

      // The body is re-parsed as an error response. If that succeeds, its errorType and message
      // are reported; if not, the original mapping message is reported.
      case e: MappingException => {
        //Could be an Error Response
        try{
          val errorResponseBasic = LxJson.fromJsonString[ErrorResponseBasic](avtResponse.response.getResponseBody)
          // This is not a MappingException, so the inner catch lets it pass to the caller.
          throw new CommitCancellationException("CommitCancellation Response Body was converted into an Error Response when a valid response was expected. " +
            s"errorType: ${errorResponseBasic.responseHeader.errorType} errorMessage: ${errorResponseBasic.responseHeader.errorMessage.getOrElse("")}")
        } catch {
          case _: MappingException => throw new CommitCancellationException("Response Body from CommitCancellation could not be converted to a proper CommitCancellation Response model. " +
            s"Exception message: ${e.getMessage}")
        }
      }

      // This covers failures other than mapping, such as parsing an empty or non-JSON body.
      // Exceptions thrown by the case above are not caught here.
      case e: Exception => {
        throw new CommitCancellationException("Exception was thrown during mapping the response model. This is most likely caused by invalid content-type or an empty response body. " +
          s"Exception message: ${e.getMessage}")
      }

    }
  }

  /**
   * Tests a Valid CommitCancellation Response Object
   * @param commitCancellationRequest A CommitCancellationRequest that is to be used as part of the request
   */
  def testCommitCancellationValidResponse(commitCancellationRequest: CommitCancellationRequest): Unit = {
    //Request Response
    try {
      val response = requestCommitCancellation(commitCancellationRequest)

      //Test Response Attributes
      testResponseMapping[CommitCancellationResponseBasic, CommitCancellationResponse](expectedResponse, response, CommitCancellationResponse(_))

      //Response Body Tests
      //Setup
      val responseBodyString = response.response.getResponseBody

      // Mapping and other failures are turned into failing test cases instead of being thrown, so
      // registration of the remaining tests carries on.
      describe("Response Body Tests") {
        try {
          //Map Response to Model Object
          val commitCancellationResponseBasic = LxJson.fromJsonString[CommitCancellationResponseBasic](responseBodyString)
          val commitCancellationResponse = CommitCancellationResponse(commitCancellationResponseBasic)

          testRequestIdentifier(requestRequestId = response.requestIdentifier, responseRequestId = commitCancellationResponse.responseHeader.requestIdentifier)

          //Test Commit Cancellation
          info("Test Commit Cancellation")
          testCommitCancellationResponse(commitCancellationRequest, commitCancellationResponse)
        } catch {
          case e: MappingException => {
            it("Json Mapping Failure") {
              fail(s"Response Body tests were skipped due to a Json mapping exception. ${e.getMessage}")
            }
          }
          case e: Exception => {
            // Content-Type is read only when building the failure message, to help tell a wrong
            // format from a bad body.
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
      // A request that gets no response becomes a single failing test case, and no response tests
      // are registered.
      case e: HttpException => {
        it("Failed to get a response from the request") {
          fail(e.getMessage)
        }
      }
    }
  }

  /**
   * Tests an Error Response Object with the specified CommitCancellation ErrorType
   * @param commitCancellationRequest A CommitCancellationRequest that is to be used as part of the request
   * @param commitCancellationErrorType The Expected CommitCancellation ErrorType
   */
  def testCommitCancellationErrorResponse(commitCancellationRequest: CommitCancellationRequest, commitCancellationErrorType: ErrorTypes.Value): Unit = {
    try {
      val response = requestCommitCancellation(commitCancellationRequest)

      //Test Response Attributes
      testResponseMapping[CommitCancellationResponseBasic, CommitCancellationResponse](expectedResponse, response, CommitCancellationResponse(_), isErrorCase = true)

      // The error body is checked against the expected CommitCancellation error type.
      testErrorResponse(response, commitCancellationErrorType)

    } catch {
      case e: HttpException => {
        it("Failed to get a response from the request") {
          fail(e.getMessage)
        }
      }
    }
  }

}
