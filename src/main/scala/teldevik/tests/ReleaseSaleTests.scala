/*
 * Defines ScalaTest specs for the release-sale call, which cancels a sale made through the
 * inherited create-sale helpers. A valid request comes from a freshly created sale, is sent as an
 * authenticated DELETE, and the reply is checked against the shared expectedResponse. The valid
 * path then parses the body and registers id-matching tests; the error path checks the reply
 * against an expected error type. Transport and parsing failures become failing tests, so the
 * remaining specs still register.
 */
package teldevik.tests

import teldevik.enumerations.{ErrorTypes, RequestMethod, TestType}
import teldevik.exceptions.{CreateSaleException, HttpException}
import teldevik.models.config.BookingTestConfig
import teldevik.models.request.{ReleaseSaleRequest, Request}
import teldevik.models.response.sale.{ReleaseSaleResponse, ReleaseSaleResponseBasic}
import teldevik.models.response.{AvtResponse, ExpectedResponse}
import teldevik.utils.{HttpUtils, LxJson, RequestBuilder}
import org.json4s.MappingException
import org.scalatest.FunSpec
import RequestBuilder._

trait ReleaseSaleTests extends FunSpec with CreateSaleTests {
	/**
	 * Response-time limit passed into expectedResponse for every release-sale call.
	 */
	private val maxReleaseSaleResponseTime: Int = 500
	/**
	 * Shared by both the valid and error paths; the error path reuses it with isErrorCase set.
	 */
	private val expectedResponse: ExpectedResponse[ReleaseSaleResponseBasic, ReleaseSaleResponse] = ExpectedResponse[ReleaseSaleResponseBasic, ReleaseSaleResponse](
		TestType.ReleaseSale, avtConfig.httpSuccessStatusCode, maxReleaseSaleResponseTime, avtConfig.globalOptions.apiVersion,
		manifest[ReleaseSaleResponseBasic], manifest[ReleaseSaleResponse])

	/**
	 * Creating the sale first ensures the ids refer to a sale that exists and can be released.
	 */
	@throws[CreateSaleException]
	def generateValidReleaseSaleRequest(releaseSaleTestConfig: BookingTestConfig): ReleaseSaleRequest = {
		val createSaleRequest: teldevik.models.request.CreateSaleRequest = generateCreateSaleRequest(releaseSaleTestConfig)
		val createSaleResponse = generateValidCreateSaleResponse(createSaleRequest)
		ReleaseSaleRequest(createSaleResponse.partnerSupplierBranchId, createSaleResponse.partnerSaleId)
	}

	/**
	 * Ids are URL-encoded so any reserved characters in them cannot change the path.
	 */
	def requestReleaseSale(releaseSaleRequest: ReleaseSaleRequest): AvtResponse = {
		val url: String = s"${avtConfig.globalOptions.apiLocation}${avtConfig.globalOptions.relativeUrls.releaseSale}/supplierBranches/" +
			s"${urlEncode(releaseSaleRequest.partnerSupplierBranchId)}/sales/${urlEncode(releaseSaleRequest.partnerSaleId)}"
		// A fresh identifier per call, also used to compute authentication, so each signature
		// matches its own request.
		val requestId: String = HttpUtils.generateRequestIdentifier
		val authentication: String = HttpUtils.computeAuthentication(avtConfig.globalOptions.apiKey, requestId)
		val request: Request = Request(url, RequestMethod.DELETE, requestId, authentication, avtConfig.globalOptions.apiVersion)
		val req = buildRequest(request)
		// The identifier is copied onto the result so later tests can compare it with the one
		// echoed in the response header.
		testRequest(req).copy(requestIdentifier = requestId)
	}

	/**
	 * Each check is registered as a separate test, so a wrong branch id and a wrong sale id are
	 * reported independently.
	 */
	def testReleaseSaleResponse(releaseSaleRequest: ReleaseSaleRequest, releaseSaleResponse: ReleaseSaleResponse): Unit = {
		it("Should match the Request partnerSupplierBranchId") {
			if (releaseSaleResponse.partnerSupplierBranchId != releaseSaleRequest.partnerSupplierBranchId) {
				fail(s"Response partnerSupplierBranchId: ${releaseSaleResponse.partnerSupplierBranchId} is not equal to Request partnerSupplierBranchId: ${releaseSaleRequest.partnerSupplierBranchId}")
			}
		}
		it("Should match the Request partnerSaleId") {
			if (releaseSaleResponse.partnerSaleId != releaseSaleRequest.partnerSaleId) {
				fail(s"Response partnerSaleId: ${releaseSaleResponse.partnerSaleId} is not equal to Request partnerSaleId: ${releaseSaleRequest.partnerSaleId}")
			}
		}
	}

	/**
	 * Any HTTP failure is caught and recorded as a single failing test instead of stopping test
	 * registration.
	 */
	def testReleaseSaleValidResponse(releaseSaleRequest: ReleaseSaleRequest): Unit = {
		try {
			val response = requestReleaseSale(releaseSaleRequest)
			testResponseMapping[ReleaseSaleResponseBasic, ReleaseSaleResponse](expectedResponse, response, (basic: ReleaseSaleResponseBasic) => ReleaseSaleResponse(basic))
			val responseBodyString = response.response.getResponseBody

			describe("Response Body Tests") {
				try {
					val responseBody: ReleaseSaleResponseBasic = LxJson.fromJsonString[ReleaseSaleResponseBasic](responseBodyString)
					val releaseSaleResponse = ReleaseSaleResponse(responseBody)
					testRequestIdentifier(response.requestIdentifier, releaseSaleResponse.responseHeader.requestIdentifier)
					info("Test Release Sale")
					testReleaseSaleResponse(releaseSaleRequest, releaseSaleResponse)
				} catch {
					// Must precede the generic Exception case, because a MappingException would
					// otherwise be reported as a bad response.
					case e: MappingException =>
						it("Json Mapping Failure") {
							fail(s"Response Body tests were skipped due to a Json mapping exception. ${e.getMessage}")
						}
					case e: Exception =>
						// The content type is recorded to help tell a non-JSON reply apart from a
						// malformed JSON body.
						val responseContentType: String = response.response.getHeader("Content-Type")
						it("Bad Response") {
							fail(s"Response Body is not in the Correct format. ContentType: $responseContentType \n Exception: ${e.getMessage} \n Response Body: $responseBodyString")
						}
				}
			}
		} catch {
			case e: HttpException =>
				it("Failed to get a response from the request") {
					fail(e.getMessage)
				}
		}
	}

	def testReleaseSaleErrorResponse(releaseSaleRequest: ReleaseSaleRequest, releaseSaleErrorType: ErrorTypes.Value): Unit = {
		try {
			val response = requestReleaseSale(releaseSaleRequest)
			// The error type picks which error the response must carry; body id checks are skipped
			// here.
			testResponseMapping[ReleaseSaleResponseBasic, ReleaseSaleResponse](expectedResponse, response, (basic: ReleaseSaleResponseBasic) => ReleaseSaleResponse(basic), isErrorCase = true)
			testErrorResponse(response, releaseSaleErrorType)
		} catch {
			case e: HttpException =>
				it("Failed to get a response from the request") {
					fail(e.getMessage)
				}
		}
	}
}
