/*
 * Immutable value holding branch, activity and offer identifiers, a minimum and maximum date, and
 * a minimum availability accuracy.
 */
package teldevik.models.request

import teldevik.enumerations.availability.AvailabilityAccuracy
import org.joda.time.LocalDate

case class CheckOfferDateAvailabilityRequest(
  partnerSupplierBranchId: String,
  partnerActivityId: String,
  partnerOfferId: String,
  minDate: LocalDate,
  maxDate: LocalDate,
  minimumAccuracy: AvailabilityAccuracy.Type
)
