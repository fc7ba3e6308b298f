package teldevik.suites

import java.util.UUID

import teldevik.enumerations.sale.CommitSaleTestType
import teldevik.enumerations.{ErrorTypes, Phase}
import teldevik.exceptions.CreateSaleException
import teldevik.models.request._
import teldevik.tests.CommitSaleTests
import org.scalatest._

class CommitSaleTestSuite extends FunSpec with CommitSaleTests {
  describe("CommitSale") {
    describe(CommitSaleTestType.BaseTest.toString) {
      if (avtConfig.commitSaleTests.baseTest.ignore) {
        ignore(s"Skipping the required AVT Commit Sale Test [${CommitSaleTestType.BaseTest.toString}].") {}
      } else {
        // Describe bodies run while the suite is being built, so a CreateSaleException here
        // becomes one failing test instead of stopping the whole suite from registering.
        try {
          //First will need to create a Sale that can be committed
          val commitSaleRequest = generateValidCommitSaleRequest(avtConfig.commitSaleTests.baseTest)
          testCommitSaleValidResponse(commitSaleRequest)
        } catch {
          case ex: CreateSaleException =>
            it("Create Sale Failure") {
              fail(s"Create Sale failed therefore a Commit Sale cannot be tested. Exception message: ${ex.getMessage}")
            }
        }
      }
    }

    describe(CommitSaleTestType.PerGroupVBP.toString) {
      if (avtConfig.commitSaleTests.perGroupVBP.ignore) {
        ignore(s"Skipping the required AVT Commit Sale Test [${CommitSaleTestType.PerGroupVBP.toString}].") {}
      } else {
        try {
          //First will need to create a Sale that can be committed
          val commitSaleRequest = generateValidCommitSaleRequest(avtConfig.commitSaleTests.perGroupVBP)
          testCommitSaleValidResponse(commitSaleRequest)
        } catch {
          case ex: CreateSaleException =>
            it("Create Sale Failure") {
              fail(s"Create Sale failed therefore a Commit Sale cannot be tested. Exception message: ${ex.getMessage}")
            }
        }
      }
    }

    describe(CommitSaleTestType.SaleNotFound.toString) {
      if (avtConfig.commitSaleTests.saleNotFound.ignore) {
        ignore(s"Skipping the required AVT Commit Sale Test [${CommitSaleTestType.SaleNotFound.toString}].") {}
      } else {
        // The same id goes into both the ticket id set and the ticket model, so the request is
        // well formed and only the sale is unknown.
        val randomTicketId = UUID.randomUUID.toString
        // ticketTypes.head throws if the base test config lists no ticket types, and it throws
        // while the suite is being built.
        val commitSaleRequest = CommitSaleRequest(avtConfig.commitSaleTests.baseTest.partnerSupplierBranchId, UUID.randomUUID.toString, //random ids so that no such sale exists
          CommitSaleRequestModel(UUID.randomUUID.toString, Set(randomTicketId),
            Set(CommitSaleTicketRequestModel(randomTicketId, avtConfig.commitSaleTests.baseTest.ticketTypes.head.partnerTicketTypeId))))
        testCommitSaleErrorResponse(commitSaleRequest, ErrorTypes.SaleNotFound)
      }
    }

    describe(CommitSaleTestType.SaleExpired.toString) {
      if (avtConfig.commitSaleTests.saleExpired.ignore) {
        ignore(s"Skipping the required AVT Commit Sale Test [${CommitSaleTestType.SaleExpired.toString}].") {}
      } else {
        try {
          //Overwrite the requirement and reconfigure the holdDuration
          val configWith1SecondHoldDuration = avtConfig.commitSaleTests.saleExpired.copy(holdDurationSeconds = 1)
          val commitSaleRequest = generateValidCommitSaleRequest(configWith1SecondHoldDuration)
          // Sleeping 3 seconds against a 1 second hold leaves a 2 second margin for the hold to
          // lapse before the commit. The sleep also blocks suite construction.
          val delay3Seconds = 3000
          Thread.sleep(delay3Seconds)
          testCommitSaleErrorResponse(commitSaleRequest, ErrorTypes.SaleExpired)
        } catch {
          case ex: CreateSaleException =>
            it("Create Sale Failure") {
              fail(s"Create Sale failed therefore a Commit Sale cannot be tested. Exception message: ${ex.getMessage}")
            }
        }

      }
    }

  }

  /**
   * Where we control any Tests that are to be canceled based on our runtime arguments
   * If the test is optional, we flag the test as canceled if it fails, but it doesn't fail the overall suite
   */
  override def withFixture(test: NoArgTest): Outcome = {
    val commitSaleNotFound = CommitSaleTestType.SaleNotFound.toString
    val commitSaleExpired = CommitSaleTestType.SaleExpired.toString
    // Test names include the enclosing describe text, so contains matches every test under that
    // block, including its "Create Sale Failure" test.
    test.name match {
      // The Sale Not Found test is not required for 1-Phase Bookings
      case tagged if tagged.contains(commitSaleNotFound) && avtConfig.globalOptions.salePhase == Phase.Phase_1 =>
        // cancel throws, so the outcome becomes Canceled instead of Failed. Succeeded, Canceled
        // and Pending outcomes pass through unchanged.
        super.withFixture(test) match {
          case failed: Failed =>
            cancel(s"This test has failed. This Test $commitSaleNotFound is not required for 1-Phase Bookings. \n" +
              s"Please consult with Contoso Partner Manager to see if you can ignore this test result \n" +
              s"failure result: ${failed.toString}")
          case other => other
        }
      // The Sale Expired test is optional
      case tagged if tagged.contains(CommitSaleTestType.SaleExpired.toString) =>
        super.withFixture(test) match {
          case failed: Failed =>
            cancel(s"This Test $commitSaleExpired is Optional and failed. \n" +
              s"Please consult with Contoso Partner Manager to see if you can ignore this test result \n" +
              s"failure result: ${failed.toString}")
          case other => other
        }
      //All other Tests do not involve additional Outcome processing
      case _ => super.withFixture(test)
    }
  }
}
