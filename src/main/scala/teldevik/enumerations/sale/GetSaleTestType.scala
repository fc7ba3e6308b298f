package teldevik.enumerations.sale

/**
 * This allows users to send special test header "mode:XXX" to force certain error conditions in
 * some services to facilitate partner development
 */
object GetSaleTestType extends Enumeration {
  /**
   * PerGroupVBP is id 1 here but id 5 in CreateSaleTestType, so same-named values have different
   * ids.
   */
  val BaseTest = Value
  val PerGroupVBP = Value
  val SaleNotFound = Value

} //3 values
