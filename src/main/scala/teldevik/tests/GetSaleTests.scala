/*
 * Defines FunSpec checks for the GetSale endpoint. It builds an authenticated GET for one sale,
 * identified by supplier branch id and sale id, and parses the JSON body. It then registers `it`
 * cases that compare the result with the request or with an earlier CreateSale, CommitSale or
 * CommitCancellation response. A usual flow turns a prior response into a request with one of the
 * generator helpers, calls testGetSaleValidResponse, then passes the returned GetSaleResponse to a
 * matching comparison method. Request and parsing failures are turned into failing `it` cases, so
 * suite registration carries on.
 */
package teldevik.tests

import teldevik.enumerations.sale.PartnerSaleStatus
import teldevik.enumerations._
import teldevik.exceptions.HttpException
import teldevik.models.request.{GetSaleRequest, Request}
import teldevik.models.response.cancellation.CommitCancellationResponse
import teldevik.models.response.sale._
import teldevik.models.response.{AvtResponse, ExpectedResponse}
import teldevik.utils.{HttpUtils, LxJson, RequestBuilder}
import org.json4s.MappingException
import org.scalatest.FunSpec

trait GetSaleTests extends FunSpec with CommitSaleTests {
  /**
   * Response-time limit handed to expectedResponse; its unit is whatever ExpectedResponse applies
   * to it.
   */
  private val maxGetSaleResponseTime: Int = 1000

  /**
   * One expectation shared by the valid and error paths. It pairs the raw body type with the
   * richer GetSaleResponse and gives the manifests that make both types available at runtime.
   */
  private val expectedResponse = ExpectedResponse[GetSaleResponseBasic, GetSaleResponse](TestType.GetSale, avtConfig.httpSuccessStatusCode,
    maxGetSaleResponseTime, avtConfig.globalOptions.apiVersion, manifest[GetSaleResponseBasic], manifest[GetSaleResponse])

  def requestGetSale(getSaleRequest: GetSaleRequest): AvtResponse = {
    // Path shape is apiLocation + getSale prefix + /supplierBranches/{branch}/sales/{sale}. Both
    // ids are URL-encoded so characters such as slashes cannot split the path. For example, branch
    // 12 and sale 34 end in /supplierBranches/12/sales/34.
    val url = s"${avtConfig.globalOptions.apiLocation}${avtConfig.globalOptions.relativeUrls.getSale}/supplierBranches" +
      s"/${RequestBuilder.urlEncode(getSaleRequest.partnerSupplierBranchId)}/sales/${RequestBuilder.urlEncode(getSaleRequest.partnerSaleId)}"

    // A fresh identifier is made per call and must exist before authentication, which is derived
    // from the API key and this identifier.
    val requestId = HttpUtils.generateRequestIdentifier
    val authentication = HttpUtils.computeAuthentication(avtConfig.globalOptions.apiKey, requestId)

    val request = Request(url, RequestMethod.GET, requestId, authentication, avtConfig.globalOptions.apiVersion)
    val req = RequestBuilder.buildRequest(request)

    // The identifier is stored on the result so testGetSaleValidResponse can compare it with the
    // one echoed in the response header.
    testRequest(req).copy(requestIdentifier = requestId)
  }

  /**
   * The three generators differ only in their source type; each copies the branch id and sale id,
   * so the GetSale targets the sale that the earlier step touched.
   */
  def generateValidGetSaleRequestFromCommitSaleResponse(commitSaleResponse: CommitSaleResponse): GetSaleRequest = {
    GetSaleRequest(commitSaleResponse.partnerSupplierBranchId, commitSaleResponse.partnerSaleId)
  }

  def generateValidGetSaleRequestFromCommitCancellationResponse(commitCancellationResponse: CommitCancellationResponse): GetSaleRequest = {
    GetSaleRequest(commitCancellationResponse.partnerSupplierBranchId, commitCancellationResponse.partnerSaleId)
  }

  def generateValidGetSaleRequestFromCreateSaleResponse(createSaleResponse: CreateSaleResponse): GetSaleRequest = {
    GetSaleRequest(createSaleResponse.partnerSupplierBranchId, createSaleResponse.partnerSaleId)
  }

  /**
   * Returns Some only when the body parses into a GetSaleResponse. On any handled failure it
   * registers a failing case and returns None, which callers must handle before running the
   * comparison methods.
   */
  def testGetSaleValidResponse(getSaleRequest: GetSaleRequest): Option[GetSaleResponse] = {
    try {
      val response = requestGetSale(getSaleRequest)

      // Runs the inherited mapping checks first; the body is then parsed again here to get a typed
      // value for the field checks.
      testResponseMapping(expectedResponse, response, GetSaleResponse.apply)

      val responseBodyString = response.response.getResponseBody

      info("Response Body Tests")
      try {
        val responseBody = LxJson.fromJsonString[GetSaleResponseBasic](responseBodyString)
        val getSaleResponse = GetSaleResponse(responseBody)

        // Registers a case comparing the identifier sent with the one in the response header.
        testRequestIdentifier(response.requestIdentifier, getSaleResponse.responseHeader.requestIdentifier)

        info("Test Get Sale")
        testGetSaleResponse(getSaleRequest, getSaleResponse)

        Some(getSaleResponse)
      }
      catch {

        // This case must stay above the generic Exception case, because json4s MappingException is
        // itself an Exception and would otherwise never be reached.
        case ex: MappingException => {
          it("Json Mapping Failure") {
            fail(s"Response Body tests were skipped due to a Json mapping exception. ${ex.getMessage}")
          }
          None
        }

        case ex: Exception => {
          // The Content-Type header is captured only for the failure message, to help explain a
          // body that is not JSON.
          val responseContentType = response.response.getHeader("Content-Type")
          it("Bad Response") {
            fail(s"Response Body is not in the Correct format. ContentType: $responseContentType \n Exception: ${ex.getMessage} \n Response Body: $responseBodyString")
          }
          None
        }
      }
    }
    catch {
      // Only HttpException is caught at this level; any other exception thrown by requestGetSale
      // or testResponseMapping escapes to the caller.
      case ex: HttpException => {
        it("Failed to get a response from the request") {
          fail(ex.getMessage)
        }
        None
      }
    }
  }

  /**
   * Checks only that the sale identity echoed back matches what was asked for, and says nothing
   * about status or tickets.
   */
  def testGetSaleResponse(getSaleRequest: GetSaleRequest, getSaleResponse: GetSaleResponse): Unit = {

    it("Should match the Request partnerSupplierBranchId") {
      if (getSaleResponse.partnerSupplierBranchId != getSaleRequest.partnerSupplierBranchId) {
        fail(s"Response partnerSupplierBranchId: ${getSaleResponse.partnerSupplierBranchId} is not equal to Request partnerSupplierBranchId: ${getSaleRequest.partnerSupplierBranchId}")
      }
    }

    it("Should match the Request partnerSaleId") {
      if (getSaleResponse.partnerSaleId != getSaleRequest.partnerSaleId) {
        fail(s"Response partnerSaleId: ${getSaleResponse.partnerSaleId} is not equal to Request partnerSaleId: ${getSaleRequest.partnerSaleId}")
      }
    }
  }

  def testGetSaleWithCreateSaleResponse(getSaleResponse: GetSaleResponse, createSaleResponse: CreateSaleResponse): Unit = {
    it("Should have same PartnerSaleID same as the CreateSale Response") {
      if (getSaleResponse.partnerSaleId != createSaleResponse.partnerSaleId) {
        fail(s"GetSale PartnerSaleID: ${getSaleResponse.partnerSaleId} is not same as CreateSale PartnerSaleID: ${createSaleResponse.partnerSaleId}")
      }
    }

    // Right after CreateSale the sale is expected to be OnHold and not yet Created.
    it("Should have same PartnerSaleStatus as OnHold") {
      if (getSaleResponse.partnerSaleStatus != PartnerSaleStatus.OnHold) {
        fail(s"GetSale PartnerSaleStatus is not OnHold after CreateSale")
      }
    }
  }

  def testGetSaleWithCommitSaleResponse(getSaleResponse: GetSaleResponse, commitSaleResponse: CommitSaleResponse): Unit = {
    // After CommitSale the status must be Created. The barcode fields must equal the commit values
    // exactly, via equals.
    it("Should have Response partnerSaleStatus as 'Created'") {
      if (getSaleResponse.partnerSaleStatus != PartnerSaleStatus.Created) {
          fail(s"Response partnerSaleStatus value is: ${getSaleResponse.partnerSaleStatus}")
      }
    }

    it("GetSale Response should have same PartnerBarcodeSymbology as the CommitSale Response") {
      if (!getSaleResponse.partnerBarcodeSymbology.equals(commitSaleResponse.partnerBarcodeSymbology)) {
        fail(s"GetSale PartnerBarcodeSymbology is not same as CommitSale PartnerBarcodeSymbology")
      }
    }

    it("GetSale Response should have same PartnerBarcode as the CommitSale Response") {
      if (!getSaleResponse.partnerSaleBarcode.equals(commitSaleResponse.partnerSaleBarcode)) {
        fail(s"GetSale response PartnerBarcode is not same as CommitSale response PartnerBarcode")
      }
    }

    /** Validate GetSale Tickets if present */
    it("Should have same PartnerTickets in both CommitSale and GetSale response") {
      validatePartnerTicketCounts(getSaleResponse.partnerTickets, commitSaleResponse.partnerTickets)
    }
  }

  def testGetSaleWithCommitCancellationResponse(getSaleResponse: GetSaleResponse, commitCancellationResponse: CommitCancellationResponse): Unit = {
    it("Should have same PartnerSaleID same as the CommitCancellation Response") {
      if (getSaleResponse.partnerSaleId != commitCancellationResponse.partnerSaleId) {
        fail(s"GetSale PartnerSaleID: ${getSaleResponse.partnerSaleId} is not same as CreateSale PartnerSaleID: ${commitCancellationResponse.partnerSaleId}")
      }
    }
    // The nested ifs fail only when the status is neither CancelledNoRefund nor Cancelled, so
    // either one passes.
    it("Should have same PartnerSaleStatus as Cancelled/CancelledNoRefund") {
      if (getSaleResponse.partnerSaleStatus != PartnerSaleStatus.CancelledNoRefund) {
        if (getSaleResponse.partnerSaleStatus != PartnerSaleStatus.Cancelled) {
          fail(s"GetSale PartnerSaleStatus is not Cancelled/CancelledNoRefund after CommitCancellation")
        }
      }
    }
  }

  /**
   * Treats None and an empty set alike: both pass only if CommitSale also had no tickets. Each
   * fail throws, so the first failing check stops the rest; for example, 2 GetSale tickets against
   * 3 CommitSale tickets stops at the size check.
   */
  def validatePartnerTicketCounts(getSaleTickets: Option[Set[GetSaleTicket]], commitSaleTickets: Set[CommitSaleTicket]): Unit = {
    getSaleTickets match {
      case Some(saleTickets) => {
        if (saleTickets.isEmpty) {
          // check commit response tickets
          if (commitSaleTickets.size > 0) {
            fail(s"GetSale response PartnerTickets is empty while CommitSale response has ${commitSaleTickets.size} PartnerTickets")
          }
        }
        else {
          if (commitSaleTickets.size == 0) {
            fail(s"GetSale response PartnerTickets is non-empty while CommitSale response is empty")
          }
          if (saleTickets.size != commitSaleTickets.size) {
            fail(s"GetSale response PartnerTickets size : ${saleTickets.size} is not same as CommitSale response PartnerTickets: ${commitSaleTickets.size}")
          }
          // Because both are Sets with no duplicates, equal sizes plus every GetSale ticket being
          // found means the two sets hold the same tickets.
          if (!(saleTickets.forall(isInCommitSaleTickets(_, commitSaleTickets)))) {
            fail(s"GetSale response PartnerTickets does not match CommitSale response PartnerTickets")
          }
        }
      }
      case None => {
        if (commitSaleTickets.size > 0) {
          fail(s"GetSale response PartnerTickets is empty while CommitSale response has ${commitSaleTickets.size} PartnerTickets")
        }
      }
    }
  }

  private def isInCommitSaleTickets(getSaleTicket: GetSaleTicket, commitSaleTickets: Set[CommitSaleTicket]): Boolean = {
    // Rebuilds the ticket as a CommitSaleTicket from four fields, so contains compares with
    // CommitSaleTicket equality over exactly those fields; any other GetSaleTicket field is
    // ignored.
    val commitSaleTicket = CommitSaleTicket(
      getSaleTicket.ticketId,
      getSaleTicket.partnerTicketId,
      getSaleTicket.partnerTicketStatus,
      getSaleTicket.partnerTicketBarcode)

    commitSaleTickets.contains(commitSaleTicket)
  }

  /**
   * Error path: reuses expectedResponse with the extra flag set to true, then checks the error
   * type. It returns nothing, and a transport failure becomes a failing case.
   */
  def testGetSaleErrorResponse(getSaleRequest: GetSaleRequest, getSaleErrorType: ErrorTypes.Value): Unit = {
    try {
      val response = requestGetSale(getSaleRequest)

      testResponseMapping(expectedResponse, response, GetSaleResponse.apply, true)

      testErrorResponse(response, getSaleErrorType)
    }
    catch {
      case ex: HttpException => {
        it("Failed to get a response from the request") {
          fail(ex.getMessage)
        }
      }
    }
  }
}
