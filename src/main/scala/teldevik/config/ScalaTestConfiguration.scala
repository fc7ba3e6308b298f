package teldevik.config

import teldevik.enumerations.{LXVersion, Phase}
import teldevik.enumerations.LXVersion.LxVersion
import teldevik.enumerations.Phase.Phase
import teldevik.models.config.GlobalConfig

/**
  * This class is used to configure the ScalaTest framework. It accepts options and parameters from
  * the GlobalConfig bean and hides most of the details of ScalaTest from the rest of the codebase
  */
object ScalaTestConfiguration {

  // ScalaTest options for test output
  private val addTestConsoleOutput = "-o"

  // ScalaTest options for HTML output
  private val addHtmlTestOutput = "-h"
  private val webOutputDirectory = "avtHtml"

  // ScalaTest options for file output
  private val fileOutput = "-fW"

  // ScalaTest options for tags
  private val includeTag = "-n"
  private val excludeTag = "-l"
  /**
   * ScalaTest matches tags by fully qualified name, so a misspelled string here filters out no
   * tests and raises no error.
   */
  private val GTTestTag = "teldevik.suites.GTTest"
  private val AVTVersion2_0 = "teldevik.suites.AVTVersion2_0"
  private val Sale2Phase = "teldevik.suites.Sale2Phase"
  private val Sale1Phase = "teldevik.suites.Sale1Phase"
  private val Cancellation1Phase = "teldevik.suites.Cancellation1Phase"
  private val Cancellation2Phase = "teldevik.suites.Cancellation2Phase"

  /**
    * Returns a sequence containing the ScalaTest specific configuration options for this test run. The version tag
    * is always built for version 2.0 of the ATP
    *
    * @param globalConfig The global configuration for this test run
    * @param outputFile The file the test results are written to
    * @return A sequence of ScalaTest configuration options
    */
  def getScalaTestOptions(globalConfig: GlobalConfig, outputFile: String): Seq[String] = {
    // Each exclusion carries its own "-l" pair. Example for console output, no HTML, non-GT and
    // 1-phase: -o, -fW, file, -l GTTest, -l Sale2Phase, -l Cancellation2Phase.
    addConsoleOutput(globalConfig.generateConsoleOutput) ++
      addHtmlOutput(globalConfig.generateHtmlOutput) ++ addOutputFile(outputFile) ++ addGTTag(globalConfig.isGT) ++
      addVersionTag(LXVersion.Version2_0) ++ addSalePhaseTag(globalConfig.salePhase) ++
      addCancellationPhaseTag(globalConfig.cancellationPhase)
  }

  /**
    * This method will add options for writing the test results to the given output file
    *
    * @return A Sequence of ScalaTest configuration options
    */
  private def addOutputFile(outputFile: String): Seq[String] = Seq(fileOutput, outputFile)

  /**
    * This method will determine if tests tagged as GTTests should be run
    *
    * @param isGT A boolean indicating if these tests should be run
    * @return A Sequence of ScalaTest configuration options
    */
  private def addGTTag(isGT: Boolean): Seq[String] = {
    // Nothing includes GT tests; they run only because no exclusion is added for them.
    if (isGT) Seq.empty else Seq(excludeTag, GTTestTag)
  }

  /**
    * This method will add options for testing a specific LX ATP specification by tagging tests with the version
    * of the ATP they are testing
    *
    * @param version An enumeration indicating the version of the ATP to test against
    * @return A Sequence of ScalaTest configuration options
    */
  private def addVersionTag(version: LxVersion): Seq[String] = version match {
    // Tests tagged with the version under test stay selected, so version 2.0 excludes nothing.
    case LXVersion.Version2_0 => Seq.empty
  }

  /**
    * This method will add options for testing a specific phase of the ATP sales process by tagging the tests with
    * which phase they are testing
    *
    * @param phase An enumeration indicating which phase to run tests on
    * @return A Sequence of ScalaTest configuration options
    */
  private def addSalePhaseTag(phase: Phase): Seq[String] = {
    // Selects the opposite phase's tag, so a 1-phase run drops 2-phase sale tests and the reverse.
    // A new Phase value would throw MatchError here.
    val phaseType = phase match {
      case Phase.Phase_1 => Sale2Phase
      case Phase.Phase_2 => Sale1Phase
    }
    Seq(excludeTag, phaseType)
  }

  /**
    * This method will add options for testing a specific phase of the ATP cancellation process by tagging the tests
    * with which phase they are testing
    *
    * @param phase An enumeration indicating which phase to run tests on
    * @return A Sequence of ScalaTest configuration options
    */
  private def addCancellationPhaseTag(phase: Phase): Seq[String] = {
    // Same inversion as the sale phase: tests for the configured phase stay and the other phase's
    // are excluded.
    val phaseType = phase match {
      case Phase.Phase_1 => Cancellation2Phase
      case Phase.Phase_2 => Cancellation1Phase
    }
    Seq(excludeTag, phaseType)
  }

  /**
    * This method will add options for displaying test output to the console
    *
    * @return A Sequence of ScalaTest configuration options
    */
  private def addConsoleOutput(isConsoleOutput: Boolean): Seq[String] = {
    if (isConsoleOutput) Seq(addTestConsoleOutput) else Seq.empty
  }

  /**
    * This method will add options for generating an HTML page containing the test results
    *
    * @return A Sequence of ScalaTest configuration options
    */
  private def addHtmlOutput(isWebOutput: Boolean): Seq[String] = {
    // "-h" takes a directory argument, so both are always added together. The path is relative to
    // the working directory.
    if (isWebOutput) Seq(addHtmlTestOutput, webOutputDirectory) else Seq.empty
  }
}
