/*
 * Three test-scenario values with ids 0 to 2, named after their fields.
 */
package teldevik.enumerations.cancellation

object ReleaseSaleCancellationTestType extends Enumeration {
  val BaseTest = Value
  val SaleNotFound = Value
  val CancellationNotCreated = Value
}
