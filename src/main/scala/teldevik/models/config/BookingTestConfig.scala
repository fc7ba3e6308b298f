/*
 * Reads one booking test's settings from a Typesafe Config block: ids, a visit date, a hold
 * duration, ticket-type counts and guest names. JavaConversions lets the Java config lists be
 * mapped and turned into Scala sets.
 */
package teldevik.models.config

import com.typesafe.config.Config
import teldevik.models.{Guest, TicketTypeCount}
import org.joda.time.LocalDate
import scala.collection.JavaConversions._

case class BookingTestConfig(
                              ignore: Boolean,
                              partnerSupplierBranchId: String,
                              partnerActivityId: String,
                              partnerOfferId: String,
                              localDate: LocalDate,
                              holdDurationSeconds: Int,
                              ticketTypes: Set[TicketTypeCount],
                              guests: Set[Guest]
                            )

object BookingTestConfig {
  def apply(config: Config, ignoreOverride: Option[Boolean] = None): BookingTestConfig = {

    // travelerCount and voucherCount fall back to count when absent. For example,
    // {partnerTicketTypeId: A, count: 2} yields TicketTypeCount(A, 2, 2, 2).
    val ticketTypes = config.getConfigList("ticketTypes").map { c =>
      TicketTypeCount(
        c.getString("partnerTicketTypeId"),
        c.getInt("count"),
        if (c.hasPath("travelerCount")) c.getInt("travelerCount") else c.getInt("count"),
        if (c.hasPath("voucherCount")) c.getInt("voucherCount") else c.getInt("count")
      )
    }.toSet

    val guests = config.getConfigList("guests").map { g =>
      Guest(g.getString("firstName"), g.getString("lastName"))
    }.toSet

    // The ignore flag follows the same rule as in the availability config: a defined override is
    // used as is, and only None reads ignore from the block.
    BookingTestConfig(
      if(ignoreOverride.isDefined) ignoreOverride.get else config.getBoolean("ignore"),
      config.getString("partnerSupplierBranchId"),
      config.getString("partnerActivityId"),
      config.getString("partnerOfferId"),
      LocalDate.parse(config.getString("localDate")),
      config.getInt("holdDurationSeconds"),
      ticketTypes,
      guests
    )
  }
}
