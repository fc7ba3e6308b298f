package teldevik.enumerations.sale

/**
 * This allows users to send special test header "mode:XXX" to force certain error conditions in
 * some services to facilitate partner development
 */
object CommitSaleTestType extends Enumeration {
  /**
   * Each value's name is its val name, so renaming one changes its toString.
   */
  val BaseTest = Value
  val SaleNotFound = Value
  val PerGroupVBP = Value
  val SaleExpired = Value

} //4 values
