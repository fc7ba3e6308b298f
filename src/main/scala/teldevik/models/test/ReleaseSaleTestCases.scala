/*
 * Groups two booking test configurations, a base test and a sale-not-found case, into one
 * immutable value.
 */
package teldevik.models.test

import teldevik.models.config.BookingTestConfig

case class ReleaseSaleTestCases(baseTest: BookingTestConfig,
                               saleNotFound: BookingTestConfig)
