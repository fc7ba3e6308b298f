/*
 * Four test-scenario values; toString yields each field's identifier, such as SaleNotCancellable.
 */
package teldevik.enumerations.cancellation

object CreateSaleCancellationTestType extends Enumeration {
  val BaseTest = Value
  val SaleNotFound = Value
  val SaleNotCommitted = Value
  val SaleNotCancellable = Value
}
