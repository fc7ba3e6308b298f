/*
 * Turns command-line "key=value" arguments into an AvtOptions holding a required input file, an
 * output file, runner arguments that pick test suites and an optional single test case name. Suite
 * lists alternate the "-s" flag with a suite class name built as prefix, TestType name and
 * "TestSuite". The testCases names from the test-type enumerations let a requested case be matched
 * regardless of letter case. Unknown keys and arguments without "=" are ignored.
 */
package teldevik.config

import teldevik.enumerations._
import teldevik.enumerations.availability.CheckOfferDateAvailabilityTestType
import teldevik.enumerations.cancellation.{CommitSaleCancellationTestType, CreateSaleCancellationTestType, ReleaseSaleCancellationTestType}
import teldevik.enumerations.sale._
import teldevik.exceptions.ConfigFileException
import teldevik.models.AvtOptions

object OptionsParser {
  private val suiteIdentifier = "-s"
  private val suitePrefix = "teldevik.suites."
  private val suitePostfix = "TestSuite"
  val defaultOutputFile = "avtOutput.log"

  /**
   * Being a Set, a name that occurs in more than one enumeration is kept once.
   */
  val testCases: Set[String] =
    CheckOfferDateAvailabilityTestType.values.map(x => x.toString) ++
    CreateSaleTestType.values.map(x => x.toString) ++
    CommitSaleTestType.values.map(x => x.toString) ++
    ReleaseSaleTestType.values.map(x => x.toString) ++
    GetSaleTestType.values.map(x => x.toString) ++
    CreateSaleCancellationTestType.values.map(x => x.toString) ++
    CommitSaleCancellationTestType.values.map(x => x.toString) ++
    ReleaseSaleCancellationTestType.values.map(x => x.toString)

  /**
   * Pairs of "-s" and a suite class name, shaped as "-s", "teldevik.suites.<TestType>TestSuite".
   */
  private val bookingTestSuites = Seq(
    suiteIdentifier, suitePrefix + TestType.CreateSale.toString + suitePostfix,
    suiteIdentifier, suitePrefix + TestType.CommitSale.toString + suitePostfix,
    suiteIdentifier, suitePrefix + TestType.ReleaseSale + suitePostfix
  )

  private val cancellationTestSuites = Seq(
    suiteIdentifier, suitePrefix + TestType.CreateCancellation.toString + suitePostfix,
    suiteIdentifier, suitePrefix + TestType.CommitCancellation.toString + suitePostfix,
    suiteIdentifier, suitePrefix + TestType.ReleaseCancellation + suitePostfix
  )

  private val allTestSuites = Seq(
    suiteIdentifier, suitePrefix + TestType.Availability.toString + suitePostfix,
    suiteIdentifier, suitePrefix + TestType.CreateSale.toString + suitePostfix,
    suiteIdentifier, suitePrefix + TestType.CommitSale.toString + suitePostfix,
    suiteIdentifier, suitePrefix + TestType.ReleaseSale.toString + suitePostfix,
    suiteIdentifier, suitePrefix + TestType.GetSale.toString + suitePostfix,
    suiteIdentifier, suitePrefix + TestType.CreateCancellation.toString + suitePostfix,
    suiteIdentifier, suitePrefix + TestType.CommitCancellation.toString + suitePostfix,
    suiteIdentifier, suitePrefix + TestType.ReleaseCancellation + suitePostfix
  )

  /**
    * Parses the command line arguments.
    *
    * @param arguments The argument array given via the command line.
    * @return An [[teldevik.models.AvtOptions]] object.
    */
  def parse(arguments : Seq[String]): AvtOptions = {
    // Defaults apply when a key is absent: every suite, the default output file and no single test
    // case.
    var inputFile: Option[String] = None
    var outputFile: Option[String] = Some(defaultOutputFile)
    var testSuite: Seq[String] = allTestSuites
    var testCase: Option[String] = None

    // Arguments are read in order, so a repeated key keeps its last value.
    arguments.foreach { argument =>
      // Text after a second "=" is dropped, so "outputFile=a=b" yields "a". "inputFile=" splits to
      // one element and is skipped.
      val argumentArray = argument.split("=")

      if (argumentArray.length >= 2) {
        val key = argumentArray(0).trim
        val value = argumentArray(1).trim
        key.toLowerCase match {
          case "inputfile" =>
            inputFile = Some(value)
          case "outputfile" =>
            outputFile = Some(value)
          case "testsuite" =>
            testSuite = setSuites(value)
          case "testcase" =>
            testCase = setTest(value)
          case _ =>
        }
      }

    }

    // The output file cannot be empty here, because it starts as Some and is only ever set to
    // Some.
    AvtOptions(inputFile.getOrElse(throw new ConfigFileException("No value given for 'inputFile'. An input file is required. Example: inputFile=MyFile.conf. \nPlease run --help for command line argument requirements/options.")),
      outputFile.get,
      testSuite,
      testCase)
  }

  private def setTest(name: String): Option[String] = {
    name.toLowerCase match {
      // Returns the stored spelling from testCases rather than the lowercased input. An unmatched
      // name gives None, the same as omitting testcase.
      case x if testCases.exists(t => t.toLowerCase() ==  x) => testCases.find(_.toLowerCase == x)
      case _ => None
    }
  }

  private def setSuites(name: String): Seq[String] = {
    name.toLowerCase match {
      // A single TestType name wins over the group names below. It yields one "-s" pair whose
      // class name uses that TestType's own spelling.
      case x if TestType.values.exists(m => m.toString.toLowerCase == x) => Seq(
        suiteIdentifier, suitePrefix + TestType.values.find(_.
          toString.toLowerCase == x).get.toString + suitePostfix)
      case "booking" => bookingTestSuites
      case "cancellation" => cancellationTestSuites
      // An unrecognised suite value falls back to running every suite rather than failing.
      case _ => allTestSuites
    }
  }
}
