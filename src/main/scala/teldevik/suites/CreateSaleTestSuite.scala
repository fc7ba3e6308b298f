/*
 * Builds a ScalaTest FunSpec tree of Create Sale scenarios from the avtConfig supplied by
 * CreateSaleTests. Success scenarios send a generated request and expect a valid response; error
 * scenarios first replace one identifier with an unrecognized value and expect the matching
 * ErrorTypes value. Each scenario reads the ignore flag of its own config entry and, when it is
 * set, registers an empty ignored test instead of building a request. The GT global option adds a
 * round-trip scenario, adds "-OneWay" to the base name and skips PerGroupVBP. All tests are
 * registered while the class body runs, so avtConfig must be ready when the suite is constructed.
 */
package teldevik.suites

import teldevik.enumerations.sale.CreateSaleTestType
import teldevik.enumerations.ErrorTypes
import teldevik.models.TicketTypeCount
import teldevik.tests.CreateSaleTests
import org.scalatest.{Failed, FunSpec, Outcome}

class CreateSaleTestSuite extends FunSpec with CreateSaleTests {

  // Handles the Optional AVT Create Sale Test - thisConfigurationNotAvailable: a failure there is reported as canceled.
  override def withFixture(test: NoArgTest): Outcome = {
    // The check is a substring test on the full test name, which includes the enclosing describe
    // text, so any test nested under the ThisConfigurationNotAvailable block is treated this way.
    if(test.name.contains(CreateSaleTestType.ThisConfigurationNotAvailable.toString)) {
      val outcome = super.withFixture(test)
      outcome match {
        case failed: Failed =>
          // cancel throws, so a failed outcome ends as canceled rather than failed, and the return
          // below is reached only for outcomes that did not fail.
          cancel(s"Test is Optional and failed. Please consult with your Sample Travel Partner Manager to see if you can ignore this test result.\n" +
            s"Failure result: ${failed.toString}")
        case _ => // do nothing
      }
      outcome
    }
    else {
      super.withFixture(test)
    }
  }

  describe("CreateSale") {
    // With GT enabled the base scenario is named with a "-OneWay" suffix; otherwise the suffix is
    // empty and the name is just the enum value.
    val gtOneWay = if(avtConfig.globalOptions.isGT) "-OneWay" else ""
    describe(s"${CreateSaleTestType.BaseTest}$gtOneWay") {
      if(avtConfig.createSaleTests.baseTest.ignore)
        ignore(s"Skipping the required AVT Create Sale Test - [${CreateSaleTestType.BaseTest}$gtOneWay].") {}
      else {
        val createSaleRequest = generateCreateSaleRequest(avtConfig.createSaleTests.baseTest)
        testCreateSaleValidResponse(createSaleRequest)
      }
    }
    if(avtConfig.globalOptions.isGT) {
      describe(s"${CreateSaleTestType.BaseTest}-RoundTripGTTest") {
        if(avtConfig.createSaleTests.baseTest.ignore)
          ignore(s"Skipping the required AVT Create Sale Test - [${CreateSaleTestType.BaseTest}-RoundTrip]") {}
        else {
          // The extra true argument is the only difference from the one-way request; this scenario
          // shares the base test's ignore flag, so ignoring the base test also skips it.
          val createSaleRequest = generateCreateSaleRequest(avtConfig.createSaleTests.baseTest, true)
          testCreateSaleValidResponse(createSaleRequest)
        }
      }
    }
    describe(s"${CreateSaleTestType.PerGroupVBP}") {
      // PerGroupVBP is skipped whenever GT is on, even if its own flag is false.
      if(avtConfig.createSaleTests.perGroupVBP.ignore || avtConfig.globalOptions.isGT)
        ignore(s"Skipping the required AVT Create Sale Test - [${CreateSaleTestType.PerGroupVBP}$gtOneWay].") {}
      else {
        val createSaleRequest = generateCreateSaleRequest(avtConfig.createSaleTests.perGroupVBP)
        testCreateSaleValidResponse(createSaleRequest)
      }
    }

    describe(s"${CreateSaleTestType.PartnerSupplierBranchIdUnrecognized}") {
      if(avtConfig.createSaleTests.partnerSupplierBranchIdUnrecognized.ignore)
        ignore(s"Skipping the required AVT Create Sale Test - [${CreateSaleTestType.PartnerSupplierBranchIdUnrecognized}].") {}
      else {
        val createSaleRequestBaseModel = generateCreateSaleRequest(avtConfig.createSaleTests.partnerSupplierBranchIdUnrecognized)
        // copy keeps every other field of the valid request, so the branch id is the only reason
        // the request should be rejected.
        val createSaleRequest = createSaleRequestBaseModel.copy(partnerSupplierBranchId = "UnrecognizedPartnerSupplierBranchId")
        testCreateSaleErrorResponse(createSaleRequest, ErrorTypes.PartnerSupplierBranchIdUnrecognized)
      }
    }

    describe(s"${CreateSaleTestType.PartnerActivityIdUnrecognized}") {
      if(avtConfig.createSaleTests.partnerActivityIdUnrecognized.ignore)
        ignore(s"Skipping the required AVT Create Sale Test - [${CreateSaleTestType.PartnerActivityIdUnrecognized}].") {}
      else {
        val createSaleRequestBaseModel = generateCreateSaleRequest(avtConfig.createSaleTests.partnerActivityIdUnrecognized)
        // The activity id sits inside model, so both levels are copied to change that one field.
        val createSaleRequest = createSaleRequestBaseModel.copy(
          model = createSaleRequestBaseModel.model.copy(
            partnerActivityId = "UnrecognizedPartnerActivityId"
          )
        )
        testCreateSaleErrorResponse(createSaleRequest, ErrorTypes.PartnerActivityIdUnrecognized)
      }
    }

    describe(s"${CreateSaleTestType.PartnerOfferIdUnrecognized}") {
      if(avtConfig.createSaleTests.partnerOfferIdUnrecognized.ignore)
        ignore(s"Skipping the required AVT Create Sale Test - [${CreateSaleTestType.PartnerOfferIdUnrecognized}].") {}
      else {
        val createSaleRequestBaseModel = generateCreateSaleRequest(avtConfig.createSaleTests.partnerOfferIdUnrecognized)
        val createSaleRequest = createSaleRequestBaseModel.copy(
          model = createSaleRequestBaseModel.model.copy(
            partnerOfferId = "UnrecognizedPartnerOfferId"
          )
        )
        testCreateSaleErrorResponse(createSaleRequest, ErrorTypes.PartnerOfferIdUnrecognized)
      }
    }

    describe(s"${CreateSaleTestType.PartnerTicketTypeIdUnrecognized}") {
      if(avtConfig.createSaleTests.partnerTicketTypeIdUnrecognized.ignore)
        ignore(s"Skipping the required AVT Create Sale Test - [${CreateSaleTestType.PartnerTicketTypeIdUnrecognized}].") {}
      else {
        val createSaleRequestBaseModel = generateCreateSaleRequest(avtConfig.createSaleTests.partnerTicketTypeIdUnrecognized)
        // The whole ticket type set is replaced by a single entry, so no recognized ticket type is
        // left in the request.
        val createSaleRequest = createSaleRequestBaseModel.copy(
          model = createSaleRequestBaseModel.model.copy(
            ticketTypes = Set(TicketTypeCount("UnrecognizedPartnerTicketTypeId", 2, 2, 2))
          )
        )
        testCreateSaleErrorResponse(createSaleRequest, ErrorTypes.PartnerTicketTypeIdUnrecognized)
      }
    }

    describe(s"${CreateSaleTestType.ThisConfigurationNotAvailable}") {
      if(avtConfig.createSaleTests.thisConfigurationNotAvailable.ignore)
        ignore(s"Skipping the optional AVT Create Sale Test - [${CreateSaleTestType.ThisConfigurationNotAvailable}].") {}
      else {
        // The request is sent unchanged, so the expected error depends on what the
        // thisConfigurationNotAvailable config entry describes.
        val createSaleRequest = generateCreateSaleRequest(avtConfig.createSaleTests.thisConfigurationNotAvailable)
        testCreateSaleErrorResponse(createSaleRequest, ErrorTypes.ThisConfigurationNotAvailable)
      }
    }
  }
}
