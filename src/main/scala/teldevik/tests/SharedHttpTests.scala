/*
 * Sends HTTP requests through a dispatch adapter, times them, and registers FunSpec cases that
 * check the response. testRequest sends at once and returns an AvtResponse holding the raw
 * response and the elapsed milliseconds. The check methods take that result and register cases,
 * which run when the suite executes. testResponseMapping registers status-code, response-time and
 * content-type cases, then either normal-body or error-body checks depending on isErrorCase.
 */
package teldevik.tests

import com.ixrezo.lx.common.dispatch.DispatchAdapterImpl
import dispatch.Req
import teldevik.config.AvtConfigImpl
import teldevik.enumerations.{ErrorTypes, ContentType => ContentTypeEnumeration}
import teldevik.exceptions.HttpException
import teldevik.models.response.{AvtResponse, ExpectedResponse}
import teldevik.models.response.errorresponse.{ErrorResponse, ErrorResponseBasic}
import teldevik.suites.AVTVersion2_0
import teldevik.utils.LxJson
import org.scalatest.FunSpec

import scala.concurrent.duration._
import scala.language.postfixOps

trait SharedHttpTests extends FunSpec {
  val avtConfig = AvtConfigImpl
  val dispatchAdapter = DispatchAdapterImpl()
  /**
   * Bounds each dispatch call; its string form also goes into the timeout failure message.
   */
  val serviceTimeout: FiniteDuration = 5 seconds

  /**
   * Logs method, URL, headers and body through info before sending, so a failed call still leaves
   * the request in the report.
   */
  @throws[HttpException]
  def testRequest(req: Req): AvtResponse = {
    info("Test Request")
    val underlyingRequest = req.toRequest
    val requestMethod = underlyingRequest.getMethod
    val requestUrl = underlyingRequest.getUrl
    val requestBody = underlyingRequest.getStringData
    val requestHeaders = underlyingRequest.getHeaders.toString
    info( s"Sending Request: \n\tRequestDetails[Method:[$requestMethod]URL:[$requestUrl]\n\tRequestHeaders:[$requestHeaders]\n\tRequestBody:[$requestBody]]")
    try {
      // Only the dispatch call is timed, so logging is excluded: a start of 1000 and an end of
      // 1250 give 250 ms.
      val timeNowInMilliseconds = System.currentTimeMillis
      val response = dispatchAdapter.dispatchRequest(req, serviceTimeout)
      val responseTimeInMilliseconds = System.currentTimeMillis - timeNowInMilliseconds

      info( s"Received Response: \n\tResponseDetails[ResponseHeaders:[${response.getHeaders.toString}] \n\tResponseContentType:[${response.getContentType}]\n\tResponseBody:[${response.getResponseBody}]]")

      new AvtResponse(response, responseTimeInMilliseconds)
    } catch {
      // The specific java.util.concurrent cases come before the catch-all Exception case, which
      // would otherwise claim them. Each case throws an HttpException carrying only a fixed
      // message.
      case _: java.util.concurrent.TimeoutException =>
        throw new HttpException(s"HTTP Request timed out after ${serviceTimeout.toString()}.")
      case _: java.util.concurrent.CancellationException =>
        throw new HttpException("Connection execution was cancelled. Please check if the URL is correct")
      case _: java.util.concurrent.ExecutionException =>
        throw new HttpException("Connection execution has failed.")
      case _: Exception =>
        throw new HttpException("Unknown error occurred in http request.")
    }
  }

  /**
   * The comparison runs only when the registered case executes, not when this method is called.
   */
  def testRequestIdentifier(requestRequestId: String, responseRequestId: String): Unit ={
    info("Test Request Identifier")
    it ("RequestIdentifier in ResponseBody should match RequestIdentifier from Request") {
      if (requestRequestId != responseRequestId) {
        fail(s"RequestIdentifier in ResponseBody was: $responseRequestId, which is not equal to: $requestRequestId")
      }
    }
  }

  /**
   * Registers a case comparing the expected error type name with the one parsed from the body.
   */
  def testErrorType(testErrorType: String, responseErrorType: String): Unit ={
    it("Response Error Type should match the Error Type for the Test") {
      assert(testErrorType == responseErrorType)

      if (testErrorType!= responseErrorType) {
        fail(s"Response Error Type was: $responseErrorType, which is not equal to: $testErrorType")
      }
    }
  }

  /**
   * Parsing happens while the describe block is built. Success registers identifier and error-type
   * cases. Any failure registers a single failing case instead, so a bad body shows up as a failed
   * test rather than stopping suite construction.
   */
  def testErrorResponse(avtResponse: AvtResponse, expectedErrorType: ErrorTypes.Value): Unit={
    describe("Response Body Tests"){
      val responseBodyString = avtResponse.response.getResponseBody
      try{
        val errorResponseBody = LxJson.fromJsonString[ErrorResponseBasic](responseBodyString)

        info("Test Request Identifier")
        testRequestIdentifier(avtResponse.requestIdentifier, errorResponseBody.responseHeader.requestIdentifier)

        info("Test Error Type")
        testErrorType(expectedErrorType.toString, errorResponseBody.responseHeader.errorType)
      } catch {
        // MappingException is matched before the general Exception case because it is the narrower
        // type.
        case e: org.json4s.MappingException => it("Json Mapping Failure"){fail(s"Response Body tests were skipped due to a Json mapping exception. ${e.getMessage}")}
        case e: Exception =>
          // The Content-Type header is read only for the failure message.
          val responseContentType = avtResponse.response.getHeader("Content-Type")
          it("Bad Response"){
            fail(s"Response Body is not in the Correct format. ContentType: $responseContentType \n Exception: ${e.getMessage} \n Response Body: $responseBodyString")
          }
      }
    }
  }

  /**
   * The body checks run inside the registered case, so mapping failures are reported there.
   * Status, time and content-type checks are registered as separate cases and are reported
   * independently.
   */
  def testResponseMapping[T, TT](expectedResponse: ExpectedResponse[T, TT], testResponse: AvtResponse, mapToActual: (T) => TT, isErrorCase: Boolean = false)(implicit manifest: Manifest[T]): Unit = {
    info("Test Response Mapping")
    val testType = expectedResponse.testType.toString
    val responseBodyString = testResponse.response.getResponseBody

    responseStatusCodeMatches(expectedResponse.httpStatusCode, testResponse.response.getStatusCode)
    responseTimeIsWithinLimit(testType, expectedResponse.expectedResponseTime, testResponse.responseTimeInMilliseconds)
    val contentHeader = testResponse.response.getHeader("Content-Type")
    // The expected version is used only in the failure message; the check itself looks for a fixed
    // content type.
    responseHeaderContentTypeMatches(contentHeader, expectedResponse.version.toString)

    if(!isErrorCase) {
      it (s"Response Body should map to the valid Json Model of type: ${expectedResponse.testType}'"){
        // fail always throws, so the catch branch never yields a value and responseBody stays
        // typed as T. Example: a body that does not fit T but parses as ErrorResponseBasic fails
        // with its error type and message.
        val responseBody = try {LxJson.fromJsonString[T](responseBodyString)} catch {
          case e: org.json4s.MappingException =>
            // A body that fails the expected model may still be a well-formed error response
            try {
              val errorResponseTry = LxJson.fromJsonString[ErrorResponseBasic](responseBodyString)
              // fail throws a test-failure exception, not a MappingException, so it passes
              // straight through the inner catch.
              fail(s"Response was an ErrorResponseType when a valid Response was expected. ErrorResponse was ${errorResponseTry.responseHeader.errorType} type with message: ${errorResponseTry.responseHeader.errorMessage}")
            } catch {
              case e1: org.json4s.MappingException =>
                fail(s"Response Body could not be mapped to a valid Response Type. Keys may be incorrect. ${e1.getMessage}. \n ResponseBody: $responseBodyString")
            }
        }

        info("Response Body Json keys match.")
        // The mapped result is discarded; this only checks that mapToActual does not throw on the
        // parsed values.
        try {mapToActual(responseBody)} catch {
          case e: Exception => fail(s"Failed to map response. A value may be of an incorrect type. Exception: ${e.getMessage}. \n ResponseBody: $responseBodyString")
        }
        info(s"Response Body completely maps to the correct JsonBody of: ${expectedResponse.testType.toString}")
      }
    } else {
      // basicResponseBody fixes the type T used to test whether the body is instead a valid
      // regular response.
      responseBodyMapsToErrorType(testType, expectedResponse.basicResponseBody, responseBodyString)
    }
  }

  /**
   * Mirrors the normal path. It expects an ErrorResponseBasic and fails with a specific message if
   * the body is a valid T instead.
   */
  private def responseBodyMapsToErrorType[T](testType: String, validResponseBodyType: T, testResponseBody: String)(implicit manifest: Manifest[T]): Unit ={
    it("Response Body should map to an Error Type Response Model"){
      val errorResponseBody = try{LxJson.fromJsonString[ErrorResponseBasic](testResponseBody)}
      catch {
        case e: org.json4s.MappingException =>
          // Not an error response; check whether it is a valid response of the regular type instead
          try {
            LxJson.fromJsonString[T](testResponseBody)
            // Reaching this line means the body parsed as the regular type, and this failure
            // escapes the MappingException handler below.
            fail(s"Response was a valid Response for type $testType when an invalid Response was expected.")
          }
          catch {
            case e1: org.json4s.MappingException => fail("Response Body could not be mapped to a valid Error Response Type. Keys may be incorrect. " + e1.getMessage)
          }
      }
      info("Error Response Body Json keys match.")

      // Building ErrorResponse checks field values beyond key names; only MappingException is
      // turned into a failure message here.
      try{ErrorResponse(errorResponseBody)} catch{
        case e: org.json4s.MappingException => fail(s"Failed to map error response. A value may be of an incorrect type. Exception: ${e.getMessage}. \n ResponseBody: $testResponseBody")
      }
    }
  }

  private def responseTimeIsWithinLimit(testType: String, expectedResponseTime: Long, testResponseTime: Long): Unit ={
    it(s"Response time should be within the maximum allowed response time. $testType calls are required to be within " +
      s"$expectedResponseTime milliseconds") {
      // The limit is exclusive: with a limit of 500, a 500 ms response fails and a 499 ms response
      // passes.
      if(testResponseTime >= expectedResponseTime){
        fail(s"Actual response time for $testType test was: $testResponseTime, which is not within $expectedResponseTime milliseconds")
      }
    }
  }

  private def responseHeaderContentTypeMatches(contentHeader: String, expectedContentVersion: String): Unit ={
    // Registered through ignore with the AVTVersion2_0 tag, so it is reported as ignored and its
    // body does not run. It checks that the header contains the version-2 value, not exact
    // equality.
    ignore("Response Header ContentType must be of type LxJson v2.0 with the correct version", AVTVersion2_0){
      if (!contentHeader.contains(ContentTypeEnumeration.version2.toString)) {
        fail(s"Actual ContentType for v" + expectedContentVersion + s" was: $contentHeader, which is not equal to ${ContentTypeEnumeration.version2.toString}.")
      }
    }
  }

  /**
   * The expected code is in the case name, so each expected status is visible in the report.
   */
  private def responseStatusCodeMatches(expectedStatusCode: Int, actualResponseStatusCode: Int): Unit ={
    it(s"Http StatusCode should be $expectedStatusCode"){
      if (expectedStatusCode != actualResponseStatusCode) {
        fail(s"Actual StatusCode of response was: $actualResponseStatusCode, which is not equal to: $expectedStatusCode")
      }
    }
  }
}
