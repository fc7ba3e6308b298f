/*
 * Holds the version 2.0 media type string as an enumeration value.
 */
package teldevik.enumerations

/** Contains content types.
  */
object ContentType extends Enumeration {
  val version2 = Value("application/vnd.localexpert.v2.0+json")
}
