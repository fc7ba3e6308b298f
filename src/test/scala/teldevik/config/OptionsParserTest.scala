/*
 * Checks how OptionsParser.parse turns name=value arguments into runner options. Suite names
 * become -s with a fully qualified class, groups expand into several suites, and unknown suite or
 * case names are handled without an error.
 */
package teldevik.config

import org.junit.runner.RunWith
import org.scalatest.FunSpec
import org.scalatest.junit.JUnitRunner
import teldevik.exceptions.ConfigFileException

@RunWith(classOf[JUnitRunner])
class OptionsParserTest extends FunSpec {

  /**
   * Drops the -s markers so that only suite class names are compared.
   */
  private def suites(arguments: String*) = OptionsParser.parse("inputFile=avt.conf" +: arguments).testSuite.filter(_ != "-s")

  describe("OptionsParser.parse") {
    it("runs a single suite, whatever the case of its name") {
      val options = OptionsParser.parse(Seq("inputFile=avt.conf", "TESTSUITE=getsale"))
      assert(options.testSuite == Seq("-s", "teldevik.suites.GetSaleTestSuite"))
      assert(options.outputFile == OptionsParser.defaultOutputFile)
    }

    it("expands the booking and cancellation groups") {
      assert(suites("testSuite=booking") ==
        Seq("CreateSale", "CommitSale", "ReleaseSale").map(s => s"teldevik.suites.${s}TestSuite"))
      assert(suites("testSuite=cancellation") ==
        Seq("CreateCancellation", "CommitCancellation", "ReleaseCancellation").map(s => s"teldevik.suites.${s}TestSuite"))
    }

    it("runs every suite for an unknown suite name") {
      assert(suites("testSuite=nosuch") == suites())
      // An unknown name is expected to give the same list as no testSuite argument, and that list
      // is expected to hold eight suites.
      assert(suites().size == 8)
    }

    it("matches a testCase whatever its case, and drops an unknown one") {
      assert(OptionsParser.parse(Seq("inputFile=avt.conf", "testCase=soldOUT")).testName.contains("SoldOut"))
      assert(OptionsParser.parse(Seq("inputFile=avt.conf", "testCase=NoSuchCase")).testName.isEmpty)
    }

    it("refuses arguments without an inputFile") {
      // An empty inputFile value is expected to count as missing.
      intercept[ConfigFileException](OptionsParser.parse(Seq("outputFile=out.log", "inputFile=")))
    }
  }
}
