package teldevik.tests

import org.json4s.MappingException
import org.scalatest.FunSpec

import teldevik.enumerations.{ErrorTypes, RequestMethod, TestType}
import teldevik.exceptions.{CommitSaleException, CreateSaleException, HttpException}
import teldevik.enumerations.sale.{PartnerSaleStatus, PartnerTicketStatus}
import teldevik.models._
import teldevik.models.config.BookingTestConfig
import teldevik.models.request.{CommitSaleRequest, CommitSaleRequestModel, CommitSaleTicketRequestModel, Request}
import teldevik.models.response.{AvtResponse, ExpectedResponse, ResponseHeader}
import teldevik.models.response.sale.{CommitSaleResponse, CommitSaleResponseBasic, CommitSaleTicket, CreateSaleResponse}
import teldevik.utils.{HttpUtils, LxJson, RequestBuilder}

import scala.util.Random

trait CommitSaleTests extends FunSpec with CreateSaleTests {

  private val maxCommitSaleResponseTime = 2400
  private val maxTicketValue = 99999999
  /**
   * Every commit call is checked against the success status code, this response time limit and the
   * configured API version.
   */
  private val expectedResponse = ExpectedResponse[CommitSaleResponseBasic, CommitSaleResponse](TestType.CommitSale,
    avtConfig.httpSuccessStatusCode, maxCommitSaleResponseTime, avtConfig.globalOptions.apiVersion,
    manifest[CommitSaleResponseBasic], manifest[CommitSaleResponse])

  /**
    * Test helper function to generate ticketIds. Generates unique ticketIds
    *
    * @param commitSaleTickets the tickets to generate ticketIds for
    * @return Returns a set of unique ticketIds
    */
  private def generateTicketIds(commitSaleTickets: Set[CommitSaleTicketRequestModel]): Set[String] = {
    // Every ticketId from generateTickets is distinct, so this set is the same size as the ticket
    // set.
    commitSaleTickets.map(cst => cst.ticketId)
  }

  /**
    * Test helper function to generate commitSaleRequestTickets.
    *
    * @param ticketCounts the ticketTypes and counts to generate tickets for
    * @return the generated Set of CommitSaleTicketRequestModels to commit sale for.
    */
  private def generateTickets(ticketCounts: Set[TicketTypeCount]): Set[CommitSaleTicketRequestModel] = {
    // Each type id is repeated count times, so a count of zero adds no tickets. ticketCounts is a
    // Set, so which type gets which number follows the Set's iteration order.
    var seqPartnerTicketTypeIds = Seq.empty[String]
    ticketCounts.foreach(tc => {
      seqPartnerTicketTypeIds ++= List.fill(tc.count)(tc.partnerTicketTypeId)
    })
    // Ticket ids are consecutive numbers from a random start. They are unique within one request,
    // and the toSet below never drops one. Example: a start of 500 and three tickets give "501",
    // "502" and "503".
    var randomNumber = Random.nextInt(maxTicketValue)
    seqPartnerTicketTypeIds.map(partnerTicketTypeId => {
      randomNumber += 1
      CommitSaleTicketRequestModel(randomNumber.toString, partnerTicketTypeId)
    }).toSet
  }

  /**
    * Tests the commitSaleResponse. Booking is confirmed if successful.
    *
    * @param commitSaleRequest the request to send.
    * @return Returns with the commitSale Response
    */
  @throws(classOf[CommitSaleException])
  def generateCommitSaleResponse(commitSaleRequest: CommitSaleRequest): CommitSaleResponse = {
    info("Sending Commit Sale PUT Request and validating Commit Sale Response")
    val avtResponse = try{
      requestCommitSale(commitSaleRequest)
    } catch {
      case httpE: HttpException => throw new CommitSaleException(s"Exception thrown during PUT request. Exception message: ${httpE.getMessage}")
    }
    try {
      val commitSaleResponseBasic = LxJson.fromJsonString[CommitSaleResponseBasic](avtResponse.response.getResponseBody)

      // A basic response that fails full mapping still yields a response. Its header code is -1,
      // its status is Created, the optional fields are None and each ticket keeps only its two
      // ids.
      try {
        CommitSaleResponse(commitSaleResponseBasic)
      } catch {
        //Allow processing to continue if mapping fails
        case _: MappingException => CommitSaleResponse(ResponseHeader(commitSaleResponseBasic.responseHeader.requestIdentifier, -1),
          commitSaleResponseBasic.partnerSupplierBranchId, commitSaleResponseBasic.partnerSaleId, PartnerSaleStatus.Created,
          None,
          None,
          commitSaleResponseBasic.partnerTickets.map(pt => CommitSaleTicket(pt.ticketId, pt.partnerTicketId, None, None)))
      }
    } catch {
      // The body did not map to CommitSaleResponseBasic, so it is parsed again as an error
      // response. This tells an error reply from a malformed body.
      case mapEx: MappingException =>
        try {
          val errorResponseBasic = LxJson.fromJsonString[teldevik.models.response.errorresponse.ErrorResponseBasic](avtResponse.response.getResponseBody)
          throw new CommitSaleException("Response Body from Commit Sale was converted into an Error Response when a valid response was expected. " +
            s"errorType: ${errorResponseBasic.responseHeader.errorType} " +
            s"errorMessage: ${errorResponseBasic.responseHeader.errorMessage.getOrElse("")}")
        } catch {
          // The body is neither a commit response nor an error response, so the first mapping
          // message is reported instead.
          case _: MappingException => throw new CommitSaleException("Response Body from Commit Sale could not be converted to a proper CommitSaleResponse model. " +
            s"Exception message: ${mapEx.getMessage}")
        }
      // Any failure other than mapping, including a parse failure on a non-JSON body, ends up here
      // as a CommitSaleException.
      case e: Exception => throw new CommitSaleException("Exception was thrown during mapping the response model. This is most likely caused by invalid content-type or an empty response body. " +
        s"Exception message: ${e.getMessage}")
    }

  }

  /**
    * Creates then commits a booking with the given CommitSaleTestConfig.
    *
    * @param commitSaleTestConfig the testConfig to apply to the request
    * @return a valid CommitSaleResponse
    */
  @throws(classOf[CreateSaleException])
  @throws(classOf[CommitSaleException])
  def generateValidCommitSaleResponse(commitSaleTestConfig: BookingTestConfig): CommitSaleResponse = {
    info("Sending Create Sale POST Request and validating Create Sale Response")
    val commitSaleRequest = try {
      generateValidCommitSaleRequest(commitSaleTestConfig)
    } catch {
      // A failed createSale reaches callers as a CommitSaleException.
      case createSaleE: CreateSaleException => throw new CommitSaleException(s"Exception was thrown during createSale. Exception message: ${createSaleE.getMessage}")
    }
    generateCommitSaleResponse(commitSaleRequest)
  }

  /**
    * Creates a booking then generates a commitSaleRequest from the generated/valid booking
    *
    * @param commitSaleTestConfig the testConfig to apply to the request
    * @return a valid CommitSaleRequest
    */
  @throws(classOf[CreateSaleException])
  def generateValidCommitSaleRequest(commitSaleTestConfig: BookingTestConfig): CommitSaleRequest = {
    val createSaleRequest = generateCreateSaleRequest(commitSaleTestConfig)
    // A sale must be created first, because the commit request takes its branch id, sale id and
    // referenceId from the create response.
    val createSaleResponse = generateValidCreateSaleResponse(createSaleRequest)
    generateCommitSaleReqFromCreateSaleRes(createSaleResponse, commitSaleTestConfig)
  }

  /**
    * Generates a commitSaleRequest from the given CreateSaleResponse.
    *
    * @param createSaleResponse   the valid response from the createSale request.
    * @param commitSaleTestConfig test config for building the commitSale request
    * @return The built Commit Sale Request
    */
  def generateCommitSaleReqFromCreateSaleRes(createSaleResponse: CreateSaleResponse, commitSaleTestConfig: BookingTestConfig): CommitSaleRequest = {
    val commitSaleTicketRequest = generateTickets(commitSaleTestConfig.ticketTypes)
    val ticketIds = generateTicketIds(commitSaleTicketRequest)
    CommitSaleRequest(createSaleResponse.partnerSupplierBranchId, createSaleResponse.partnerSaleId,
      CommitSaleRequestModel(createSaleResponse.referenceId, ticketIds, commitSaleTicketRequest))
  }

  /**
    * Sends a commitSaleRequest to the AVT
    *
    * @param commitSaleRequest the request to send
    * @return Returns the AVTResponse for the given commitSaleRequest
    */
  def requestCommitSale(commitSaleRequest: CommitSaleRequest): AvtResponse = {
    // Both ids are URL-encoded because they become path segments.
    val url = s"${avtConfig.globalOptions.apiLocation}${avtConfig.globalOptions.relativeUrls.commitSale}/supplierBranches/" +
      s"${RequestBuilder.urlEncode(commitSaleRequest.partnerSupplierBranchId)}/sales/${RequestBuilder.urlEncode(commitSaleRequest.partnerSaleId)}"

    // The authentication is computed from this request id, so the same id must be sent with the
    // request.
    val requestId = HttpUtils.generateRequestIdentifier
    val authentication = HttpUtils.computeAuthentication(avtConfig.globalOptions.apiKey, requestId)
    val request = Request(url, RequestMethod.PUT, requestId, authentication, avtConfig.globalOptions.apiVersion, LxJson.toJsonString(commitSaleRequest.model))
    val req = RequestBuilder.buildRequest(request)
    // Test the Response
    testRequest(req).copy(requestIdentifier = requestId)
  }

  /**
    * Runs tests on teh commitSale response to make sure the response return the correct response
    *
    * @param commitSaleRequest  the request that was sent
    * @param commitSaleResponse the response from the commitSaleRequest
    */
  def testCommitSaleResponse(commitSaleRequest: CommitSaleRequest, commitSaleResponse: CommitSaleResponse): Unit = {

    //Check response SupplierID matches the request
    it("Should match the Request partnerSupplierBranchId") {
      if (commitSaleResponse.partnerSupplierBranchId != commitSaleRequest.partnerSupplierBranchId)
        fail(s"Response partnerSupplierBranchId: ${commitSaleResponse.partnerSupplierBranchId} is " +
          s"not equal to Request partnerSupplierBranchId: ${commitSaleRequest.partnerSupplierBranchId}")
    }

    //Check response partnerSaleId matches the request
    it("Should match the Request partnerSaleId") {
      if (commitSaleResponse.partnerSaleId != commitSaleRequest.partnerSaleId)
        fail(s"Response partnerSaleId: ${commitSaleResponse.partnerSaleId} is not equal to Request partnerSaleId: ${commitSaleRequest.partnerSaleId}")
    }

    //checks response partnerSaleStatus is 'Created'
    it("Should have Response partnerSaleStatus as 'Created'") {
      if (commitSaleResponse.partnerSaleStatus != PartnerSaleStatus.Created)
        fail(s"Response partnerSaleStatus value is: ${commitSaleResponse.partnerSaleStatus}")
    }

    //Check we got the same number of tickets in the response as we requested
    it("Should match Request tickets size") {
      if (commitSaleResponse.partnerTickets.size != commitSaleRequest.model.tickets.size)
        fail(s"Size of tickets in Response: ${commitSaleResponse.partnerTickets.size} is not equal to size of tickets in Request:${commitSaleRequest.model.tickets.size}")
    }

    //Check all the ticketIds in the request were in the response
    it("Should match the Request ticketIds") {
      val responseTicketIds = commitSaleResponse.partnerTickets.map(ticket => ticket.ticketId)
      val missingTicketIds = for {
        ticket <- commitSaleRequest.model.tickets
        if !responseTicketIds.contains(ticket.ticketId)
      } yield ticket.ticketId

      if (missingTicketIds.nonEmpty)
        fail(s"Missing ticketIds in Response: $missingTicketIds")
    }

    //Check we got a unique partnerTicketId back for each ticket requested
    it("Should have unique partnerTicketIds") {
      val partnerTicketIds = commitSaleResponse.partnerTickets.map(ticket => ticket.partnerTicketId)
      // When partnerTickets is a Set, mapping collapses repeated partnerTicketIds, so duplicates
      // lower the count below the number of requested tickets.
      if (partnerTicketIds.size != commitSaleRequest.model.tickets.size)
        fail(s"Response has ${partnerTicketIds.size} unique partnerTicketIds but Request has ${commitSaleRequest.model.tickets.size} tickets")
    }

    //Check the partnerticket status is 'Created'
    it("Should have Response partnerTicketStatus as 'Created'") {
      val invalidStatuses = for {
        ticket <- commitSaleResponse.partnerTickets
        // Tickets with no partnerTicketStatus pass, and only a status other than Created fails.
        if ticket.partnerTicketStatus.isDefined && ticket.partnerTicketStatus.get != PartnerTicketStatus.Created
      } yield ticket.partnerTicketStatus.get.toString
      if (invalidStatuses.nonEmpty)
        fail(s"Response has invalid partnerTicketStatuses: $invalidStatuses. Expected partnerTicketStatus should be 'Created'")
    }
  }

  /**
    * Tests the request for any errors, then tests all the response information when a valid CommitSaleResponse is expected.
    * Will only test the response information if the Request is successful and responds with a commitSale Response.
    *
    * @param commitSaleRequest the commitSale request that will be sent for testing the responseBody. Send valid request for valid response fields
    */
  def testCommitSaleValidResponse(commitSaleRequest: CommitSaleRequest): Unit = {

    try {
      val response = requestCommitSale(commitSaleRequest)

      // Tests if the responseBody can be mapped to a valid response object.
      testResponseMapping(expectedResponse, response, CommitSaleResponse.apply)

      val responseBodyString = response.response.getResponseBody
      // Mapping failures are caught inside describe and registered as failing tests, so the
      // remaining specs are still registered.
      describe(s"Response Body Tests") {
        try {
          val responseBody = LxJson.fromJsonString[CommitSaleResponseBasic](responseBodyString)
          val commitSaleResponse = CommitSaleResponse(responseBody)

          testRequestIdentifier(response.requestIdentifier, commitSaleResponse.responseHeader.requestIdentifier)

          info("Test Commit Sale")
          testCommitSaleResponse(commitSaleRequest, commitSaleResponse)
        } catch {
          case mapEx: MappingException => it("Json Mapping Failure")(fail(s"Response Body tests were skipped due to a Json mapping exception. ${mapEx.getMessage}"))
          case e: Exception =>
            val responseContentType = response.response.getHeader("Content-Type")
            it("Bad Response")(fail(s"Response Body is not in the Correct format. ContentType: $responseContentType \n Exception: ${e.getMessage} \n Response Body: $responseBodyString"))
        }
      }

    } catch {
      // A transport failure becomes a failing test rather than an exception thrown out of the
      // suite.
      case httpE: HttpException => it("Failed to get a response from the request") {
        fail(httpE.getMessage)
      }
    }
  }

  /**
    * Tests the request for any errors, then tests all the response information when an error response is expected.
    * Will only test the response information if the Request is successful and responds in a timely manor, regardless if
    * response is an errorResponse.
    *
    * @param commitSaleRequest   the commitSale request that will be sent for testing the responseBody. Send valid request for valid response fields
    * @param commitSaleErrorType the expected Error Type of the commitSaleResponse
    */
  def testCommitSaleErrorResponse(commitSaleRequest: CommitSaleRequest, commitSaleErrorType: ErrorTypes.Value): Unit = {

    // Send Request and try to map to a CommitSaleResponse
    try {
      val response = requestCommitSale(commitSaleRequest)
      // The mapping check runs in error mode, and the error type is then checked separately.
      testResponseMapping(expectedResponse, response, CommitSaleResponse.apply, isErrorCase = true)
      testErrorResponse(response, commitSaleErrorType)
    } catch {
      case httpE: HttpException => it("Failed to get a response from the request") {
        fail(httpE.getMessage)
      }
    }

  }

}
