/*
 * Holds one availability test configuration per named scenario in a single immutable value.
 */
package teldevik.models.test

import teldevik.models.config.AvailabilityTestConfig

/**
 * All nine fields have the same type, so a positional constructor call that swaps two scenarios
 * still compiles; named arguments avoid this.
 */
case class AvailabilityTestCases(
                                  baseTest: AvailabilityTestConfig,
                                  soldOut: AvailabilityTestConfig,
                                  notAvailable: AvailabilityTestConfig,
                                  freesell: AvailabilityTestConfig,
                                  partnerSupplierBranchIdUnrecognized: AvailabilityTestConfig,
                                  partnerActivityIdUnrecognized: AvailabilityTestConfig,
                                  partnerOfferIdUnrecognized: AvailabilityTestConfig,
                                  dateSpan: AvailabilityTestConfig,
                                  authenticationHeaderInvalid: AvailabilityTestConfig
                                )
