/*
 * Holds a place's name, postal address, coordinates and type as plain strings.
 */
package teldevik.models

/**
 * Coordinates stay unparsed strings, and nothing here checks them.
 */
case class Location(name: String,
                    address1: String,
                    address2: String,
                    city: String,
                    postalCode: String,
                    country: String,
                    state: String,
                    latitude: String,
                    longitude: String,
                    locationType: String)
