/*
 * Groups the input and output file paths, the chosen test suites and an optional test name.
 */
package teldevik.models

  case class AvtOptions (
    inputFile: String,
    outputFile: String,
    testSuite: Seq[String],
    testName: Option[String]
  )
