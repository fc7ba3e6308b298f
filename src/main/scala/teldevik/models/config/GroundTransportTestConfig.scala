/*
 * Builds test settings for one-way and round-trip ground transport bookings from a Typesafe
 * Config. The companion's apply reads the "additionalCriteria" list under each booking section and
 * hands it to a private parser. That parser picks out origin, destination, flight info, passenger
 * count and directionality entries by their first key. It returns one single-entry map for each
 * criterion that was found, in a fixed order.
 */
package teldevik.models.config

import com.typesafe.config.Config
import teldevik.models.{FlightInfo, Location}

/**
 * Each list holds single-key maps whose value is a Location, FlightInfo or String; both lists
 * default to empty.
 */
case class GroundTransportTestConfig(oneWayAdditionalCriteria: List[Map[String, Any]] = List.empty[Map[String, Any]],
                                 roundTripAdditionalCriteria: List[Map[String, Any]] = List.empty[Map[String, Any]]) {}

object GroundTransportTestConfig {
  import collection.JavaConversions._
  /**
   * getConfig throws if either booking section is missing, so both sections must be present.
   */
  def apply(config: Config): GroundTransportTestConfig = {
    GroundTransportTestConfig(getAdditionalCriteriaFromConfig(config.getConfig("GroundTransportation.OneWayBooking")),
                              getAdditionalCriteriaFromConfig(config.getConfig("GroundTransportation.RoundTripBooking")))
  }

  // Each entry of "additionalCriteria" is identified by its first key
  private def getAdditionalCriteriaFromConfig(testConfig: Config): List[Map[String, Any]] = {
    // Throws if "additionalCriteria" is absent; an empty object in the list makes keys.head throw
    // below.
    val acConfig = testConfig.getObjectList("additionalCriteria")

    // Only the first entry whose first key matches is used, so duplicates are ignored.
    val origin = acConfig.find(ac => ac.keys.head == "origin") flatMap { conf =>
      // Paths are prefixed with "origin." because the entry object wraps the fields under that
      // key; any missing field throws rather than yielding None.
      Some(Location(name=conf.toConfig.getString("origin.name"),
          address1=conf.toConfig.getString("origin.address1"),
          address2=conf.toConfig.getString("origin.address2"),
          city=conf.toConfig.getString("origin.city"),
          postalCode=conf.toConfig.getString("origin.postalCode"),
          country=conf.toConfig.getString("origin.country"), 
          state=conf.toConfig.getString("origin.state"),
          latitude=conf.toConfig.getString("origin.latitude"),
          longitude=conf.toConfig.getString("origin.longitude"),
          locationType=conf.toConfig.getString("origin.locationType")))
    }

    val destination = acConfig.find(ac => ac.keys.head == "destination") flatMap { conf =>
      Some(Location(name=conf.toConfig.getString("destination.name"),
          address1=conf.toConfig.getString("destination.address1"),
          address2=conf.toConfig.getString("destination.address2"),
          city=conf.toConfig.getString("destination.city"),
          postalCode=conf.toConfig.getString("destination.postalCode"),
          country=conf.toConfig.getString("destination.country"),
          state=conf.toConfig.getString("destination.state"),
          latitude=conf.toConfig.getString("destination.latitude"),
          longitude=conf.toConfig.getString("destination.longitude"),
          locationType=conf.toConfig.getString("destination.locationType")))
    }

    val flightInfo = acConfig.find(ac => ac.keys.head == "flightInfo") flatMap { conf =>
      // Every field here is read with getString, which throws if the field is absent, so these
      // Options are always Some.
      Some(FlightInfo(airportCode=Some(conf.toConfig.getString("flightInfo.airportCode")),
          arrivalAirline=Some(conf.toConfig.getString("flightInfo.arrivalAirline")),
          departureAirline=Some(conf.toConfig.getString("flightInfo.departureAirline")),
          departureFlightNumber=Some(conf.toConfig.getString("flightInfo.departureFlightNumber")),
          arrivalFlightNumber=Some(conf.toConfig.getString("flightInfo.arrivalFlightNumber")),
          arrivalDateTime=conf.toConfig.getString("flightInfo.arrivalDateTime"),
          departureDateTime=conf.toConfig.getString("flightInfo.departureDateTime")))
    }

    // getString also turns a numeric value such as 2 into "2".
    val passengerCount = acConfig.find(ac => ac.keys.head == "passengerCount") flatMap { conf =>
      Some(conf.toConfig.getString("passengerCount"))
    }

    val directionality = acConfig.find(ac => ac.keys.head == "directionality") flatMap { conf =>
      Some(conf.toConfig.getString("directionality"))
    }

    def resolveValue(value: Option[Any], name: String): Option[Map[String, Any]] = value match {
      case Some(o) => Some(Map[String, Any](name -> o))
      case None => None
    }

    // With only passengerCount 2 configured, the result is List(Map("passengerCount" -> "2"));
    // flatten drops the absent criteria.
    List(resolveValue(origin, "origin"),
         resolveValue(destination, "destination"),
         resolveValue(flightInfo, "flightInfo"),
         resolveValue(passengerCount, "passengerCount"),
         resolveValue(directionality, "directionality")).flatten
  }
}
