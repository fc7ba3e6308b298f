package teldevik.enumerations

/** This object contains an enumeration of the HTTP request methods
  */
object RequestMethod extends Enumeration {
  /**
   * toString gives the uppercase method names, the same as the HTTP verbs.
   */
  val GET, PUT, DELETE, POST = Value
}
