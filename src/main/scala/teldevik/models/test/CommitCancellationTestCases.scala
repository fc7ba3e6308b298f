/*
 * Holds four booking test configurations, one per commit-cancellation scenario; every field shares
 * one type, so name arguments to keep them apart.
 */
package teldevik.models.test

import teldevik.models.config.BookingTestConfig

case class CommitCancellationTestCases(
                                        baseTest: BookingTestConfig,
                                        saleNotFound: BookingTestConfig,
                                        cancellationNotCreated: BookingTestConfig,
                                        saleAlreadyCancelled: BookingTestConfig
                                      )
