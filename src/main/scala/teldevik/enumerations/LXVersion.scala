package teldevik.enumerations

/** This object contains an enumeration of the LX versions
  */
object LXVersion extends Enumeration {
  /**
   * The names are the version numbers, so withName("2.0") finds Version2_0.
   */
  type LxVersion = Value
  val Version1_1 = Value("1.1")
  val Version1_2 = Value("1.2")
  val Version2_0 = Value("2.0")
  val Version2_1 = Value("2.1")
}
