/*
 * Bundles four booking test configurations for commit-sale cases, including missing and expired
 * sales.
 */
package teldevik.models.test

import teldevik.models.config.BookingTestConfig

case class CommitSaleTestCases(
  baseTest: BookingTestConfig,
  perGroupVBP: BookingTestConfig,
  saleNotFound: BookingTestConfig,
  saleExpired: BookingTestConfig)
