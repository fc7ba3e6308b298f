/*
 * Reads one availability test's settings from a Typesafe Config block into an immutable record.
 * The accuracy text becomes an enumeration value, and the two date strings become Joda LocalDate
 * values. Callers pass the block and may pass an ignore flag that replaces the one in the file.
 */
package teldevik.models.config

import com.typesafe.config.Config
import teldevik.enumerations.availability.AvailabilityAccuracy
import teldevik.exceptions.ConfigFileException
import org.joda.time.LocalDate

case class AvailabilityTestConfig(
                                   ignore: Boolean,
                                   partnerSupplierBranchId: String,
                                   partnerActivityId: String,
                                   partnerOfferId: String,
                                   minimumAccuracy: AvailabilityAccuracy.Type,
                                   minDate: LocalDate,
                                   maxDate: LocalDate
                                 )

object AvailabilityTestConfig {
  def apply(config: Config, ignoreOverride: Option[Boolean] = None): AvailabilityTestConfig = {

    // Matching is exact and case-sensitive, so "Exact" and "Cached" are the only accepted strings;
    // "exact" falls into the error case and raises ConfigFileException quoting 'exact'.
    val minimumAccuracy = config.getString("minimumAccuracy") match {
      case "Exact" => AvailabilityAccuracy.Exact
      case "Cached" => AvailabilityAccuracy.Cached
      case error: String => throw new ConfigFileException(
        s"minimumAccuracy was not a correct value. Value found was '${error}' " +
          s"It must be one of the following: ${AvailabilityAccuracy.values.mkString(", ")}")
      // Missing value (null) gets a message without the found value
      case _ => throw new ConfigFileException(
        s"minimumAccuracy was not a correct value. " +
          s"It must be one of the following: ${AvailabilityAccuracy.values.mkString(", ")}")
    }

    // A given ignoreOverride wins even when it is Some(false) against ignore = true in the file;
    // only None reads the key. Both dates must be text that LocalDate.parse accepts.
    AvailabilityTestConfig(
      if(ignoreOverride.isDefined) ignoreOverride.get else config.getBoolean("ignore"),
      config.getString("partnerSupplierBranchId"),
      config.getString("partnerActivityId"),
      config.getString("partnerOfferId"),
      minimumAccuracy,
      LocalDate.parse(config.getString("minDate")),
      LocalDate.parse(config.getString("maxDate"))
    )
  }
}
