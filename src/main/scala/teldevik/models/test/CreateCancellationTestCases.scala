/*
 * Bundles four booking test configurations for cancellation cases: base, missing, uncommitted and
 * non-cancellable sales.
 */
package teldevik.models.test

import teldevik.models.config.BookingTestConfig

case class CreateCancellationTestCases(
  baseTest: BookingTestConfig,
  saleNotFound: BookingTestConfig,
  saleNotCommitted: BookingTestConfig,
  saleNotCancellable: BookingTestConfig)
