package teldevik.suites

import java.util.UUID

import teldevik.enumerations.ErrorTypes
import teldevik.enumerations.sale.ReleaseSaleTestType
import teldevik.exceptions.CreateSaleException
import teldevik.models.request.ReleaseSaleRequest
import teldevik.tests.ReleaseSaleTests
import org.scalatest.FunSpec

class ReleaseSaleTestSuite extends FunSpec with ReleaseSaleTests {

  describe("ReleaseSale") {
    describe(ReleaseSaleTestType.BaseTest.toString) {
      if (avtConfig.releaseSaleTests.baseTest.ignore) {
        ignore("Skipping the required AVT Release Sale Test [" + ReleaseSaleTestType.BaseTest.toString + "].") {}
      } else {
        // Generating the request runs while tests are being registered, so a create-sale failure
        // is caught here.
        try {
          val releaseSaleRequest = generateValidReleaseSaleRequest(avtConfig.releaseSaleTests.baseTest)

          testReleaseSaleValidResponse(releaseSaleRequest)
        } catch {
          case exe: CreateSaleException => {
            // Registering a failing test reports the create-sale failure as a test result rather
            // than leaving the base test unregistered.
            it("Create Sale Failure") {
              fail("Create Sale failed therefore a Release Sale cannot be tested. Exception message: " + exe.getMessage)
            }
          }
        }
      }
    }
    describe(ReleaseSaleTestType.SaleNotFound.toString) {
      if (avtConfig.releaseSaleTests.saleNotFound.ignore) {
        ignore("Skipping the required AVT Release Sale Test [" + ReleaseSaleTestType.SaleNotFound.toString + "].") {}
      } else {
        // A random UUID should match no existing sale. The branch comes from the base-test config
        // even when that test is ignored.
        val releaseSaleRequest = ReleaseSaleRequest(
          avtConfig.releaseSaleTests.baseTest.partnerSupplierBranchId,
          UUID.randomUUID().toString
        )

        testReleaseSaleErrorResponse(releaseSaleRequest, ErrorTypes.SaleNotFound)
      }
    }
  }
}
