package teldevik.models

/**
  * Case class object that represents flightInformation within the input json file
  */
case class FlightInfo(
                       airportCode           : Option[String],
                       departureAirline      : Option[String],
                       arrivalAirline        : Option[String],
                       departureFlightNumber : Option[String],
                       arrivalFlightNumber   : Option[String],
                       arrivalDateTime       : String,
                       departureDateTime     : String
                     )
