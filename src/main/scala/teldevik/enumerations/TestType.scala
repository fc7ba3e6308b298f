package teldevik.enumerations

/** This Object contains an enumeration indicating the type of test that is being run
  */
object TestType extends Enumeration {
  /**
   * Ids follow declaration order, so reordering the values changes their ids.
   */
  val Availability, CreateSale, CommitSale, ReleaseSale, GetSale, CreateCancellation, CommitCancellation,
  ReleaseCancellation = Value
}
