package teldevik.models.test

import teldevik.models.config.{ BookingTestConfig }

// release booking test case expectations
case class ReleaseCancellationTestCases (
  baseTest: BookingTestConfig,
  saleNotFound: BookingTestConfig,
  cancellationNotCreated: BookingTestConfig
)
