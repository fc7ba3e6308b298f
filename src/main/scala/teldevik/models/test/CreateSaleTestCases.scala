package teldevik.models.test

import teldevik.models.config.{ BookingTestConfig }

// create booking test case expectations
case class CreateSaleTestCases (
  baseTest: BookingTestConfig,

  perGroupVBP: BookingTestConfig,

  partnerSupplierBranchIdUnrecognized: BookingTestConfig,
  partnerActivityIdUnrecognized: BookingTestConfig,
  partnerOfferIdUnrecognized: BookingTestConfig,
  partnerTicketTypeIdUnrecognized: BookingTestConfig,
  thisConfigurationNotAvailable: BookingTestConfig
)
