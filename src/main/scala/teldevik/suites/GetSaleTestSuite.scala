/*
 * Builds a ScalaTest FunSpec tree that checks a partner's GetSale endpoint in three scenarios: a
 * sale taken through create, commit, create-cancellation and commit-cancellation with a GetSale
 * check after each stage; a sale created and committed in one step under the per-group
 * configuration; and a lookup of an unknown sale id that must return an error. Request building,
 * sending and assertions come from the mixed-in test traits, which also supply avtConfig. The
 * setup calls run while the describe blocks are being registered, so a failing stage is caught and
 * reported as one failing test named after that stage.
 */
package teldevik.suites

import teldevik.enumerations.ErrorTypes
import teldevik.enumerations.sale.GetSaleTestType
import teldevik.models.request.GetSaleRequest
import teldevik.tests.{CommitCancellationTests, CommitSaleTests, GetSaleTests}
import org.scalatest._

import java.util.UUID

class GetSaleTestSuite extends FunSpec with GetSaleTests with CommitSaleTests with CommitCancellationTests {
  describe("GetSale") {
    describe(GetSaleTestType.BaseTest.toString) {
      // When the config marks this scenario as ignored, an empty ignored test is registered so the
      // skip still shows in the report.
      if (avtConfig.getSaleTests.baseTest.ignore) {
        ignore(s"Skipping the optional AVT Get Sale Test [${GetSaleTestType.BaseTest.toString}].")({})
      }
      else {
        describe("validation at different sale stages") {
          try {
            // Each later request is derived from the previous response, so these stages must run
            // in this order against the same sale.
            val createSaleRequest = generateCreateSaleRequest(avtConfig.getSaleTests.baseTest)
            val createSaleResponse = generateValidCreateSaleResponse(createSaleRequest)

            val getSaleRequestWithCreateSale = generateValidGetSaleRequestFromCreateSaleResponse(createSaleResponse)
            describe("Sending GetSale request post CreateSale") {
              // Only when a response comes back is it compared with the CreateSale response; on
              // None no comparison test is added here.
              testGetSaleValidResponse(getSaleRequestWithCreateSale) match {
                case Some(response) => testGetSaleWithCreateSaleResponse(response, createSaleResponse)
                case None =>
              }
            }

            // The commit uses the sale id from the CreateSale response, so it commits the same
            // sale that was just queried.
            val commitSaleRequest = generateCommitSaleReqFromCreateSaleRes(createSaleResponse, avtConfig.getSaleTests.baseTest)
            val commitSaleResponse = generateCommitSaleResponse(commitSaleRequest)

            val getSaleRequestWithCommitSale = generateValidGetSaleRequestFromCommitSaleResponse(commitSaleResponse)
            describe("Sending GetSale request post CommitSale") {
              testGetSaleValidResponse(getSaleRequestWithCommitSale) match {
                case Some(response) => testGetSaleWithCommitSaleResponse(response, commitSaleResponse)
                case None =>
              }
            }

            // The cancellation targets the committed sale, so the last GetSale sees that sale
            // after it has been cancelled.
            val createCancellationRequest = generateCreateCancellationReqFromCommitSale(commitSaleResponse, avtConfig.getSaleTests.baseTest)
            val createCancellationResponse = generateCreateCancellationResponse(createCancellationRequest)

            val commitCancellationRequest = generateCommitCancellationReqFromCreateCancellation(createCancellationResponse, avtConfig.getSaleTests.baseTest)
            val commitCancellationResponse = generateValidCommitCancellationResponse(commitCancellationRequest)

            val getSaleRequestWithCommitCancellation = generateValidGetSaleRequestFromCommitCancellationResponse(commitCancellationResponse)
            describe("Sending GetSale request post CommitCancellation") {
              testGetSaleValidResponse(getSaleRequestWithCommitCancellation) match {
                case Some(response) => testGetSaleWithCommitCancellationResponse(response, commitCancellationResponse)
                case None =>
              }
            }
          } catch {
            // An exception from any stage skips every later stage, while the describe blocks
            // registered before it remain. Each exception type maps to one failing test whose
            // message names the stage.
            case e: teldevik.exceptions.CreateSaleException => {
              it("Create Sale Failure") {
                fail("Create Sale failed therefore a Get Sale cannot be tested. Exception message: " + e.getMessage)
              }
            }
            case e: teldevik.exceptions.CommitSaleException => {
              it("Commit Sale Failure") {
                fail("Commit Sale failed therefore a Get Sale cannot be tested. Exception message: " + e.getMessage)
              }
            }
            case e: teldevik.exceptions.CreateCancellationException => {
              it("Create Cancellation Failure") {
                fail("CreateCancellation failed therefore a Get Sale cannot be tested. Exception message: " + e.getMessage)
              }
            }
            case e: teldevik.exceptions.CommitCancellationException => {
              it("Commit Cancellation Failure") {
                fail("CommitCancellation failed therefore a Get Sale cannot be tested. Exception message: " + e.getMessage)
              }
            }
          }
        }
      }
    }
    describe(GetSaleTestType.PerGroupVBP.toString) {
        if (avtConfig.getSaleTests.perGroupVBP.ignore) {
          ignore(s"Skipping the optional AVT Get Sale Test [${GetSaleTestType.PerGroupVBP.toString}].")({})
        } else {
          try {

            // Sale creation and commit happen in one call here, so only the CreateSale and
            // CommitSale failures are caught; other exceptions are not handled in this block.
            val commitSaleResponse = generateValidCommitSaleResponse(avtConfig.getSaleTests.perGroupVBP)
            val getSaleRequest = generateValidGetSaleRequestFromCommitSaleResponse(commitSaleResponse)
            testGetSaleValidResponse(getSaleRequest) match {
              case Some(response) => testGetSaleWithCommitSaleResponse(response, commitSaleResponse)
              case None =>
            }
          } catch {
            case e: teldevik.exceptions.CreateSaleException => {
              it("Create Sale Failure") {
                fail("Create Sale failed therefore a Get Sale cannot be tested. Exception message: " + e.getMessage)
              }
            }
            case e: teldevik.exceptions.CommitSaleException => {
              it("Commit Sale Failure") {
                fail("Commit Sale failed therefore a Get Sale cannot be tested. Exception message: " + e.getMessage)
              }
            }
          }
        }
    }
    describe(GetSaleTestType.SaleNotFound.toString) {
      if (avtConfig.getSaleTests.saleNotFound.ignore) {
        ignore(s"Skipping the required AVT Get Sale Test [${GetSaleTestType.SaleNotFound.toString}].")({})
      } else {
        // A random sale id is not expected to exist at the partner
        val getSaleRequest = GetSaleRequest(partnerSupplierBranchId = avtConfig.getSaleTests.baseTest.partnerSupplierBranchId, partnerSaleId = UUID.randomUUID.toString)

        // Passes only if the partner answers with the SaleNotFound error type rather than a sale.
        testGetSaleErrorResponse(getSaleRequest = getSaleRequest, getSaleErrorType = ErrorTypes.SaleNotFound)
      }
    }
  }
}
