package teldevik.models.test

import teldevik.models.config.{ BookingTestConfig }

// get booking test case expectations
case class GetSaleTestCases (
  baseTest: BookingTestConfig,
  perGroupVBP: BookingTestConfig,
  saleNotFound: BookingTestConfig
)
