/*
 * Checks the argument list that ScalaTestConfiguration.getScalaTestOptions builds from a
 * GlobalConfig. It checks which tags are excluded for the configured phases and for isGT, and
 * which reporter options come first.
 */
package teldevik.config

import org.junit.runner.RunWith
import org.scalatest.FunSpec
import org.scalatest.junit.JUnitRunner
import teldevik.enumerations.{LXVersion, Phase}
import teldevik.models.config.GlobalConfig
import teldevik.models.response.RelativeUrls

@RunWith(classOf[JUnitRunner])
class ScalaTestConfigurationTest extends FunSpec {

  /**
   * The base config has one-phase sales and cancellations, isGT false and no console or HTML
   * output. The tests vary it with copy.
   */
  private val onePhase = GlobalConfig("key", "http://localhost:8089", LXVersion.Version2_1, Phase.Phase_1, Phase.Phase_1,
    isGT = false, generateHtmlOutput = false, generateConsoleOutput = false, RelativeUrls("", "", "", "", "", "", "", ""))

  private def excluded(globalConfig: GlobalConfig) =
    // Collects the value after each -l flag, the tags the run leaves out, with the package prefix
    // removed. sliding(2) visits every adjacent pair of arguments.
    ScalaTestConfiguration.getScalaTestOptions(globalConfig, "out.log").sliding(2).collect { case Seq("-l", tag) => tag.stripPrefix("teldevik.suites.") }.toSet

  describe("ScalaTestConfiguration.getScalaTestOptions") {
    it("excludes the tests of the phases that are not configured, and keeps the version 2.0 tests") {
      assert(excluded(onePhase) == Set("GTTest", "Sale2Phase", "Cancellation2Phase"))
      assert(excluded(onePhase.copy(salePhase = Phase.Phase_2, cancellationPhase = Phase.Phase_2)) ==
        Set("GTTest", "Sale1Phase", "Cancellation1Phase"))
    }

    it("keeps ground transport tests only when isGT is true") {
      assert(!excluded(onePhase.copy(isGT = true)).contains("GTTest"))
    }

    it("always writes the output file, and adds console and HTML output when asked") {
      assert(ScalaTestConfiguration.getScalaTestOptions(onePhase, "out.log").take(2) == Seq("-fW", "out.log"))
      assert(ScalaTestConfiguration.getScalaTestOptions(onePhase.copy(generateConsoleOutput = true, generateHtmlOutput = true), "out.log")
        .take(5) == Seq("-o", "-h", "avtHtml", "-fW", "out.log"))
    }
  }
}
