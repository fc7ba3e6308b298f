package teldevik.suites

import java.util.UUID

import teldevik.enumerations.cancellation.ReleaseSaleCancellationTestType
import teldevik.enumerations.{ErrorTypes, Phase}
import teldevik.exceptions.{CommitSaleException, CreateCancellationException}
import teldevik.models.request.ReleaseCancellationRequest
import teldevik.tests.ReleaseCancellationTests
import org.scalatest.{Failed, FunSpec, Outcome}

class ReleaseCancellationTestSuite extends FunSpec with ReleaseCancellationTests {

  override def withFixture(test: NoArgTest): Outcome = {
    val releaseCancellationCancellationNotCreated: String = ReleaseSaleCancellationTestType.CancellationNotCreated.toString

    // Test names include their enclosing describe texts, so this matches every test under the
    // CancellationNotCreated block, including the Commit Sale failure test. Only Phase_1 runs are
    // affected.
    if (test.name.contains(releaseCancellationCancellationNotCreated) && avtConfig.globalOptions.salePhase == Phase.Phase_1) {
      super.withFixture(test) match {
        case failed: Failed =>
          // cancel throws, so a Failed outcome is reported as Canceled with the original failure
          // text kept in the message. Other outcomes pass through unchanged.
          cancel(s"This test has failed. This Test $releaseCancellationCancellationNotCreated is not required for 1-Phase Bookings. \n" +
            s"Please consult with Acme Activities Support to see if you can ignore this test result \n" +
            s"failure result: ${failed.toString}")
        case outcomeOfTest =>
          outcomeOfTest
      }
    }
    else super.withFixture(test)
  }

  describe("ReleaseSaleCancellation") {
    describe(ReleaseSaleCancellationTestType.BaseTest.toString) {
      if (avtConfig.releaseCancellationTests.baseTest.ignore) {
        // The empty body still registers the test, so it is listed as ignored.
        ignore(s"Skipping the required AVT Release Sale Cancellation Test [${ReleaseSaleCancellationTestType.BaseTest.toString}].") {}
      } else {
        // Describe bodies run when the suite is constructed, so this exception would otherwise
        // abort the whole suite rather than fail one test.
        try {
          // Arrange
          val releaseCancellationRequest: ReleaseCancellationRequest = generateValidReleaseCancellationRequest(avtConfig.releaseCancellationTests.baseTest)

          // Act and Assert
          testReleaseCancellationValidResponse(releaseCancellationRequest)

        } catch {
          case ex: CreateCancellationException =>
            // Registers a failing test so the cause appears in the test report.
            it("Create Cancellation Failure during ReleaseSaleCancellation BaseTest") {
              fail(s"Create Cancellation failed therefore a Release Cancellation cannot be tested. Exception message: ${ex.getMessage}")
            }
        }
      }
    }

    describe(ReleaseSaleCancellationTestType.SaleNotFound.toString) {
      if (avtConfig.releaseCancellationTests.saleNotFound.ignore) {
        ignore(s"Skipping the required AVT Release Sale Cancellation Test [${ReleaseSaleCancellationTestType.SaleNotFound.toString}].") {}
      } else {
        // Arrange
        // We do not call CreateCancellation or CommitSale for this scenario
        val partnerSaleId: String = UUID.randomUUID.toString
        // Random ids, so no existing sale should match.
        val cancellationCode: String = UUID.randomUUID.toString
        // The branch id comes from the baseTest config; saleNotFound is only used for its ignore
        // flag.
        val releaseCancellationRequest = ReleaseCancellationRequest(avtConfig.releaseCancellationTests.baseTest.partnerSupplierBranchId, partnerSaleId, cancellationCode)

        // Act and Assert
        testReleaseCancellationErrorResponse(releaseCancellationRequest, ErrorTypes.SaleNotFound)
      }
    }

    describe(ReleaseSaleCancellationTestType.CancellationNotCreated.toString) {
      if (avtConfig.releaseCancellationTests.cancellationNotCreated.ignore) {
        ignore(s"Skipping the required AVT Release Sale Cancellation Test [${ReleaseSaleCancellationTestType.CancellationNotCreated.toString}].") {}
      } else {
        try {
          // Arrange
          val releaseCancellationRequest: ReleaseCancellationRequest = generateReleaseCancellationRequestWithoutCreatingCancellation(avtConfig.releaseCancellationTests.cancellationNotCreated)

          // Act and Assert
          testReleaseCancellationErrorResponse(releaseCancellationRequest, ErrorTypes.CancellationNotCreated)

        } catch {
          case ex: CommitSaleException =>
            it("Commit Sale Failure during ReleaseSaleCancellation CancellationNotCreated Test") {
              fail("Commit Sale failed therefore the Release Sale Cancellation Error Type of CancellationNotCreated cannot be tested. " +
                s"Exception message: ${ex.getMessage}")
            }
        }
      }
    }
  }
}
