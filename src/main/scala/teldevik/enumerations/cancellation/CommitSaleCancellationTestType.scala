/*
 * Four unnamed test-scenario values, numbered 0 to 3 in declaration order.
 */
package teldevik.enumerations.cancellation

object CommitSaleCancellationTestType extends Enumeration {
  val BaseTest = Value
  val SaleNotFound = Value
  val CancellationNotCreated = Value
  val SaleAlreadyCancelled = Value
}
