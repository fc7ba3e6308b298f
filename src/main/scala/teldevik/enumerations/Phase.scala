/*
 * Two sale or cancellation phases; test options exclude suites tagged for the other phase.
 */
package teldevik.enumerations

object Phase extends Enumeration {
  type Phase = Value
  val Phase_1 = Value("1-Phase")
  val Phase_2 = Value("2-Phase")
}
