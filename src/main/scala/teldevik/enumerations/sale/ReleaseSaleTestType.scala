package teldevik.enumerations.sale

/**
 * This allows users to send special test header "mode:XXX" to force certain error conditions in
 * some services to facilitate partner development
 */
object ReleaseSaleTestType extends Enumeration {
  /**
   * Only these two names exist, so withName on any other name throws NoSuchElementException.
   */
  val BaseTest = Value
  val SaleNotFound = Value

} //2 values
