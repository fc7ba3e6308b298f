/*
 * Turns command-line arguments into a ScalaTest run and maps the outcome to a process exit code. A
 * help request short-circuits everything. Otherwise the options are parsed, the config file is
 * loaded and prepared for the named test, and its global options plus the chosen suite become the
 * Runner's arguments.
 */
package teldevik

import com.typesafe.config.ConfigException
import teldevik.config.{OptionsParser, ScalaTestConfiguration, AvtConfigImplFile}
import teldevik.enumerations.TestType
import teldevik.exceptions.ConfigFileException

/**
 * Main AVT class for running the program.
 */
object Main extends App {

  //Help strings
  val helpMessage = s"""
     |Usage:
     | teldevik inputFile=[config file] outputFile=[output file] testSuite=[test suite] testCase=[test case]
     |
      | [config file]: REQUIRED
     | Configuration file for test settings. Example: "avt.conf"
     |
      | [output file]: OPTIONAL
     | File to output the test results to. Default: "avtOutput.log"
     |
      | [test suite]: OPTIONAL
     | Test suite to run. Default: "all"
     | Possible Individual Suites Values: ${TestType.values.mkString(", ")}
     | 'booking' will run all of the Sale tests: CreateSale, CommitSale, ReleaseSale
     | 'cancellation' will run all of the Cancellation tests: CreateCancellation, CommitCancellation, ReleaseCancellation
     |
      | [test case]: OPTIONAL
     | Test case to run. Default: "all"
     | Possible Values: ${OptionsParser.testCases.mkString(", ")}
    """.stripMargin

  val helpAliases = Set("help", "--help", "usage", "--usage", "-h")

  // Each argument must equal an alias exactly, so "teldevik -h" prints help and exits 0 without
  // reading any config file.
  if ((args.toSet intersect helpAliases).nonEmpty) {
    println(helpMessage)
    System.exit(0)
  }

  try {
    val avtOptions = OptionsParser.parse(args)
    val avtConfig = new AvtConfigImplFile(avtOptions.inputFile)
    avtConfig.buildResourceConfig(avtOptions.testName)
    val scalatestOptions = ScalaTestConfiguration.getScalaTestOptions(avtConfig.globalOptions, avtOptions.outputFile) ++ avtOptions.testSuite

    // A run with a failed test or an aborted suite exits with 1.
    if (!org.scalatest.tools.Runner.run(scalatestOptions.toArray)) System.exit(1)
  } catch {
    // Both config error types exit with -1; any other exception is not caught here and escapes the
    // try.
    case e: ConfigFileException => println(e.getMessage); System.exit(-1)
    case e: ConfigException => println("Configuration file could not be parse correctly. A key may be missing or a value may be the incorrect type. " + s"Exception detail message: ${e.getMessage}"); System.exit(-1)
  }

  // Reached only when the Runner reports success, since a failed run has already exited with 1.
  System.exit(0)
}
