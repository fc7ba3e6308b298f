/*
 * Registers ScalaTest FunSpec checks for committing a sale cancellation, with one describe block
 * per test type, and each block is skipped with an ignore entry when its config flag says so.
 * Request building and the HTTP checks come from the mixed-in CommitCancellationTests, which read
 * their settings from avtConfig. If building a request throws a known setup exception, a single
 * failing test explaining the cause is registered instead of the real checks. withFixture wraps
 * execution and reports failures of two test types that may be optional as canceled.
 */
package teldevik.suites

import java.util.UUID

import teldevik.enumerations.cancellation.CommitSaleCancellationTestType
import teldevik.enumerations.{ErrorTypes, Phase}
import teldevik.exceptions.{CommitSaleException, CreateCancellationException}
import teldevik.models.request.CommitCancellationRequest
import teldevik.tests.CommitCancellationTests
import org.scalatest.{Failed, FunSpec, Outcome}

/**
 * The tests to validate the CommitSaleCancellation endpoint.
 * This will perform all of the required test cases to ensure that
 * your API responds as expected when attempting to cancel a sale.
 *
 * Note: Make sure all the parameters are set correctly in the config file.
 */
class CommitCancellationTestSuite extends FunSpec with CommitCancellationTests {

  /**
   * Picks a wrapper by searching the test's name for the string form of a test type, so the
   * wrapping applies only when registered test names contain that string. Only Failed outcomes are
   * changed; every other outcome is returned as it is.
   */
  override def withFixture(test: NoArgTest): Outcome = {
    val commitCancellationSaleAlreadyCancelled = CommitSaleCancellationTestType.SaleAlreadyCancelled.toString
    val commitCancellationCancellationNotCreated = CommitSaleCancellationTestType.CancellationNotCreated.toString
    test.name match {
      // This case is checked first and matches only when the configured sale phase is Phase_1. In
      // any other phase a CancellationNotCreated test falls through to the default case, so its
      // failure stays a failure.
      case s if s.contains(commitCancellationCancellationNotCreated) && avtConfig.globalOptions.salePhase == Phase.Phase_1 =>
        super.withFixture(test) match {
          case failed: Failed =>
            // cancel throws, so the test is reported as canceled rather than failed, with the
            // original failure quoted in the message.
            cancel(s"This test has failed. This Test " +
              s"$commitCancellationCancellationNotCreated is not required for 1-Phase Bookings. " +
              s"\nPlease consult with Expedia Local Expert to see if you can ignore this test result " +
              s"\nfailure result: $failed")
          case outcome => outcome
        }
      // This case applies in every phase, so a failed SaleAlreadyCancelled test is always reported
      // as canceled.
      case s if s.contains(commitCancellationSaleAlreadyCancelled) =>
        super.withFixture(test) match {
          case failed: Failed =>
            cancel(s"This Test $commitCancellationSaleAlreadyCancelled failed and may be Optional " +
              s"if you are implementing idempotent cancellations. " +
              s"\nPlease consult with Expedia Local Expert to see if you can ignore this test result " +
              s"\nfailure result: $failed")
          case outcome => outcome
        }
      case _ => super.withFixture(test)
    }
  }

  describe("CommitSaleCancellation") {
    describe(CommitSaleCancellationTestType.BaseTest.toString) {
      // Each block checks its own ignore flag. An ignored test is registered with an empty body so
      // it still appears in the report as ignored.
      if (avtConfig.commitCancellationTests.baseTest.ignore) {
        ignore(s"Skipping the required AVT Commit Sale Cancellation Test [${CommitSaleCancellationTestType.BaseTest.toString}].") {}
      }
      else {
        // describe bodies run while the suite is being constructed, so request generation here
        // happens at registration time. Only CreateCancellationException is caught; any other
        // exception propagates.
        try {
          val commitCancellationRequest = generateValidCommitCancellationRequest(avtConfig.commitCancellationTests.baseTest)

          //Test using the http endpoint specified in your config file
          testCommitCancellationValidResponse(commitCancellationRequest)
        } catch {
          case e: CreateCancellationException =>
            // Registers one failing test so the setup problem shows in the report instead of
            // leaving this block with no tests.
            it("Create Cancellation Failure during CommitSaleCancellation BaseTest") {
              fail(s"Create Cancellation failed therefore a Commit Cancellation cannot be tested. " +
                s"Exception message: " + e.getMessage)
            }
        }
      }
    }

    describe(CommitSaleCancellationTestType.SaleNotFound.toString) {
      if (avtConfig.commitCancellationTests.saleNotFound.ignore) {
        ignore(s"Skipping the required AVT Commit Sale Cancellation Test [${CommitSaleCancellationTestType.SaleNotFound.toString}].") {}
      }
      else {
        // Random UUIDs fill the two remaining fields, so the request should match no existing
        // sale. The branch id is reused from the base test config.
        val commitCancellationRequest = CommitCancellationRequest(
          avtConfig.commitCancellationTests.baseTest.partnerSupplierBranchId,
          UUID.randomUUID().toString,
          UUID.randomUUID().toString)
        //Test using the http endpoint specified in your config file
        testCommitCancellationErrorResponse(commitCancellationRequest, ErrorTypes.SaleNotFound)
      }
    }

    describe(CommitSaleCancellationTestType.CancellationNotCreated.toString) {
      if (avtConfig.commitCancellationTests.cancellationNotCreated.ignore) {
        ignore(s"Skipping the required AVT Commit Sale Cancellation Test [${CommitSaleCancellationTestType.CancellationNotCreated.toString}].") {}
      }
      else {
        try {
          // Unlike the base test, this request is built without first creating a cancellation, so
          // committing it is expected to return the CancellationNotCreated error.
          val commitCancellationRequest =
            generateCommitCancellationRequestWithoutCreatingCancellation(avtConfig.commitCancellationTests.cancellationNotCreated)

          //Test using the http endpoint specified in your config file
          testCommitCancellationErrorResponse(commitCancellationRequest, ErrorTypes.CancellationNotCreated)
        } catch {
          // Here the setup step that can fail is committing the sale, which is why a different
          // exception type is caught.
          case e: CommitSaleException =>
            it("Commit Sale Failure during CommitSaleCancellation CancellationNotCreated Test") {
              fail(s"Commit Sale failed therefore the Commit Cancellation Error Type of CancellationNotCreated cannot be tested. " +
                s"Exception message: " + e.getMessage)
            }
        }
      }
    }

    describe(CommitSaleCancellationTestType.SaleAlreadyCancelled.toString) {
      if (avtConfig.commitCancellationTests.saleAlreadyCancelled.ignore) {
        ignore(s"Skipping the required AVT Commit Sale Cancellation Test [${CommitSaleCancellationTestType.SaleAlreadyCancelled.toString}].") {}
      }
      else {
        try {
          // The same request object is sent twice below. The first send cancels the sale, so the
          // second, identical request targets an already cancelled sale.
          val commitCancellationRequest = generateValidCommitCancellationRequest(avtConfig.commitCancellationTests.baseTest)

          // Successful cancellation request before the unsuccessful test
          requestCommitCancellation(commitCancellationRequest)

          //Test using the http endpoint specified in your config file
          testCommitCancellationErrorResponse(commitCancellationRequest, ErrorTypes.SaleAlreadyCancelled)
        } catch {
          case e: CreateCancellationException =>
            it("Create Cancellation Failure during CommitSaleCancellation SaleAlreadyCancelled Test") {
              fail(s"Create Cancellation failed therefore a Commit Sale Cancellation cannot be tested. " +
                s"Exception message: " + e.getMessage)
            }
        }
      }
    }
  }
}
