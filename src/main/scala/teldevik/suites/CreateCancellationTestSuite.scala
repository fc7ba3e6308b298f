package teldevik.suites

import java.util.UUID

import teldevik.enumerations.{ErrorTypes, Phase}
import teldevik.enumerations.cancellation.CreateSaleCancellationTestType
import teldevik.exceptions.{CommitSaleException, CreateSaleException}
import teldevik.models.request.{CreateCancellationRequestModel, CreateCancellationRequest}
import teldevik.tests.CreateCancellationTests
import org.scalatest._

class CreateCancellationTestSuite extends FunSpec
with CreateCancellationTests {

  /**
    * Check if test may not be required for the Phase type specified.
    * @return empty string or test type name
    */
  private def getTestNameIfTestIsNotRequired(testName:String): String  = {
    val createCancellationSaleNotFound = CreateSaleCancellationTestType.SaleNotFound.toString
    val createCancellationSaleNotCancellable = CreateSaleCancellationTestType.SaleNotCancellable.toString
    val createCancellationSaleNotCommitted = CreateSaleCancellationTestType.SaleNotCommitted.toString

    // Matches by substring of the full test name, which includes the describe text, so the type
    // name in the enclosing describe is enough. SaleNotCommitted counts as optional only with
    // 1-phase cancellation and 2-phase sale.
    if (testName.contains(createCancellationSaleNotFound) && avtConfig.globalOptions.cancellationPhase == Phase.Phase_1) createCancellationSaleNotFound
    else if (testName.contains(createCancellationSaleNotCancellable) && avtConfig.globalOptions.cancellationPhase == Phase.Phase_1) createCancellationSaleNotCancellable
    else if (testName.contains(createCancellationSaleNotCommitted) && avtConfig.globalOptions.cancellationPhase == Phase.Phase_1 && avtConfig.globalOptions.salePhase == Phase.Phase_2) createCancellationSaleNotCommitted
    else ""
  }

  /**
    * Override ScalaTest to allow us to cancel the current test that is running.
    */
  override def withFixture(test: NoArgTest): Outcome = {
    def message(testName:String, failedMessage:String): String = s"This test has failed. This Test $testName may not be required for 1-Phase Cancellation. \nPlease consult with Contoso Activity Support to see if you can ignore this test result \nfailure result: $failedMessage"

    val testName = getTestNameIfTestIsNotRequired(test.name)
    // An empty name means the test is required and runs unchanged.
    if (testName.isEmpty) {
      super.withFixture(test) // Invoke the test function; required test
    } else {
      val outcome = super.withFixture(test) // Invoke the test function; test may not be required
      outcome match {
        // cancel throws, so a failed optional test is reported as canceled, not failed. The
        // outcome is returned only when it is not a failure.
        case failed: Failed => cancel(message(testName, failed.toString))
        case _ =>
      }
      outcome
    }
  }

  /**
    * Test suite for Create Cancellation Tests.
    * This test suite mirrors the createCancellationTests configuration node.
    */
  describe("CreateSaleCancellation") {

    /**
      * i.e. createCancellationTests -> CreateSaleCancellationTestType.BaseTest
      */
    describe(CreateSaleCancellationTestType.BaseTest.toString) {

      if(avtConfig.createCancellationTests.baseTest.ignore) {
        // An empty ignored test is registered so the skip still shows in the report.
        ignore(s"Skipping the required AVT Create Sale Cancellation Test [${CreateSaleCancellationTestType.BaseTest.toString}].") {}
      }
      else {
        // The request is built while tests are being registered. A CommitSaleException here
        // becomes one failing test instead of aborting the whole suite. Other exceptions still
        // propagate.
        try {

          val createCancellationRequest = generateValidCreateCancellationRequest(avtConfig.createCancellationTests.baseTest)

          testCreateCancellationValidResponse(createCancellationRequest)

        }
        catch {
          case ex: CommitSaleException => {
            it(s"Commit Sale Failure during CreateSaleCancellation BaseTest"){
              fail(s"Commit Sale failed therefore a Create Cancellation cannot be tested. Exception message: ${ex.getMessage}")
            }
          }
        }
      }
    }

    /**
      * i.e. createCancellationTests -> CreateSaleCancellationTestType.SaleNotFound
      */
    describe(CreateSaleCancellationTestType.SaleNotFound.toString) {

      if(avtConfig.createCancellationTests.saleNotFound.ignore) {
        ignore(s"Skipping the required AVT Create Sale Cancellation Test [${CreateSaleCancellationTestType.SaleNotFound.toString}].") {}
      }
      else {

        // A random UUID as partnerSaleId stands for a sale that does not exist. The branch id is
        // borrowed from the baseTest config.
        val createCancellationRequest = CreateCancellationRequest(
          partnerSupplierBranchId = avtConfig.createCancellationTests.baseTest.partnerSupplierBranchId,
          partnerSaleId = UUID.randomUUID.toString,
          model = CreateCancellationRequestModel(
            holdDurationSeconds = holdDurationSeconds
          )
        )

        testCreateCancellationErrorResponse(createCancellationRequest, ErrorTypes.SaleNotFound)

      }
    }

    /**
      * i.e. createCancellationTests -> CreateSaleCancellationTestType.SaleNotCommitted
      * This test may not be required for 1 Phase Cancellation
      */
    describe(CreateSaleCancellationTestType.SaleNotCommitted.toString) {

      if(avtConfig.createCancellationTests.saleNotCommitted.ignore) {
        ignore(s"Skipping the required AVT Create Sale Cancellation Test [${CreateSaleCancellationTestType.SaleNotCommitted.toString}].") {}
      }
      else {
        // Only CreateSaleException is caught here, since this request is built without the commit
        // step.
        try {

          // The sale is created but never committed, which is the state that should produce
          // SaleNotCommitted.
          val createCancellationRequest = generateCreateCancellationRequestWithoutCommitSale(avtConfig.createCancellationTests.saleNotCommitted)

          testCreateCancellationErrorResponse(createCancellationRequest, ErrorTypes.SaleNotCommitted)

        }
        catch {
          case ex: CreateSaleException => {
            it(s"Create Sale Failure during CreateSaleCancellation SaleNotCommitted Test"){
              fail(s"Create Sale failed therefore a Create Sale Cancellation cannot be tested. Exception message: ${ex.getMessage}")
            }
          }
        }
      }
    }

    /**
      * i.e. createCancellationTests -> CreateSaleCancellationTestType.SaleNotCancellable
      */
    describe(CreateSaleCancellationTestType.SaleNotCancellable.toString) {

      if(avtConfig.createCancellationTests.saleNotCancellable.ignore) {
        ignore(s"Skipping the required AVT Create Sale Cancellation Test [${CreateSaleCancellationTestType.SaleNotCancellable.toString}].") {}
      }
      else {
        try {

          val createCancellationRequest = generateValidCreateCancellationRequest(avtConfig.createCancellationTests.saleNotCancellable)

          testCreateCancellationErrorResponse(createCancellationRequest, ErrorTypes.SaleNotCancellable)

        }
        catch {
          case ex: CommitSaleException => {
            it(s"Commit Sale Failure during CreatSaleCancellation SaleNotCancellable Test"){
              fail(s"Commit Sale failed therefore a Create Sale Cancellation cannot be tested. Exception message: ${ex.getMessage}")
            }
          }
        }
      }
    }
  }
}
