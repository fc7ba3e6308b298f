/*
 * Checks AvtConfigTest, the reader of avt.conf, against the example file and against faulty copies
 * written to temporary files. It also checks that AvtConfigImplFile.buildResourceConfig writes
 * avtApplication.conf with a single test case enabled. The fault tests expect one
 * ConfigFileException whose message lists every fault, not just the first.
 */
package teldevik.config

import java.io.File
import java.nio.file.Files

import com.typesafe.config.ConfigFactory
import org.junit.runner.RunWith
import org.scalatest.FunSpec
import org.scalatest.junit.JUnitRunner
import teldevik.exceptions.ConfigFileException

import scala.collection.JavaConversions._
import scala.io.Source

@RunWith(classOf[JUnitRunner])
class AvtConfigFileTest extends FunSpec {

  private val example = Source.fromFile("avt.conf").mkString

  /**
   * Returns the path of a temporary file holding text, deleted when the JVM exits.
   */
  private def write(text: String): String = {
    val file = File.createTempFile("avt", ".conf")
    file.deleteOnExit()
    Files.write(file.toPath, text.getBytes("UTF-8"))
    file.getPath
  }

  describe("AvtConfigTest") {
    it("accepts the example avt.conf") {
      assert(AvtConfigTest("avt.conf").apiKey == "stand-in-api-key")
    }

    it("lists every fault of a file in one ConfigFileException") {
      // Four edits, each expected to add its own fault: a lower-case accuracy, a day 32, a
      // DateSpan without ignore and an unaccepted phase. replaceFirst changes only the first
      // match.
      val faulty = example.replaceFirst("minimumAccuracy = \"Exact\"", "minimumAccuracy = \"exact\"")
        .replace("maxDate = \"2027-06-03\"", "maxDate = \"2027-06-32\"")
        .replace("DateSpan { ignore = false }", "DateSpan { }")
        .replaceFirst("salePhase = \"2-Phase\"", "salePhase = \"3-Phase\"")
      val message = intercept[ConfigFileException](AvtConfigTest(write(faulty))).getMessage
      Seq("salePhase was not a valid value", "CheckAvailability BaseTest", "minimumAccuracy was not a correct value",
        "CheckAvailability SoldOut configuration could not load correctly. Configuration Error was caused by a malformed Local Date",
        "CheckAvailability DateSpan ignore value was missing")
        .foreach(fault => assert(message.contains(fault), message))
    }

    it("checks the GroundTransportation section when GlobalOptions.isGT is true") {
      // Cuts the file at the GroundTransportation block, dropping it and everything after it. With
      // isGT false this is still expected to load.
      val withoutGroundTransport = example.substring(0, example.indexOf("GroundTransportation {"))
      assert(AvtConfigTest(write(withoutGroundTransport)).apiKey == "stand-in-api-key")
      val message = intercept[ConfigFileException](AvtConfigTest(write(withoutGroundTransport.replace("isGT = false", "isGT = true")))).getMessage
      assert(message.contains("Ground Transportation configurations could not load correctly"), message)
    }

    it("checks the whole block of a cancellation case, as the loader reads it") {
      val start = example.indexOf("  CancellationNotCreated {")
      // Swaps the CancellationNotCreated block, up to the first following line that is two spaces
      // and a closing brace, for one holding only ignore. The + 4 skips that line's four
      // characters.
      val ignoreOnly = example.substring(0, start) + "  CancellationNotCreated { ignore = false }\n" + example.substring(example.indexOf("  }\n", start) + 4)
      val message = intercept[ConfigFileException](AvtConfigTest(write(ignoreOnly))).getMessage
      assert(message.contains("CommitSaleCancellation CancellationNotCreated configuration could not load correctly"), message)
    }
  }

  describe("AvtConfigImplFile.buildResourceConfig") {
    it("leaves only the named test case enabled in avtApplication.conf") {
      new AvtConfigImplFile("avt.conf").buildResourceConfig(Some("SoldOut"))
      // The file is read from the working directory. A key counts as enabled when it ends in
      // .ignore and is false.
      val written = ConfigFactory.parseFile(new File("avtApplication.conf"))
      val enabled = written.entrySet.map(_.getKey).filter(key => key.endsWith(".ignore") && !written.getBoolean(key))
      assert(enabled == Set("CheckAvailability.SoldOut.ignore"))
    }
  }
}
