/*
 * Runs teldevik.Main in a separate JVM against a partner API server that this class starts on a
 * free loopback port and stops after all tests. Each test copies avt.conf into a new temporary
 * directory with the server's port and its own text edits, runs one suite, checks the exit status
 * and reads back the output file written there. The assertions look at the one output line that
 * starts with "Tests: ".
 */
package teldevik

import java.io.File
import java.nio.file.Files

import com.typesafe.config.ConfigFactory
import teldevik.config.OptionsParser
import org.junit.runner.RunWith
import org.scalatest.{BeforeAndAfterAll, FunSpec}
import org.scalatest.junit.JUnitRunner
import stubs.PartnerApiStub
import teldevik.enumerations.TestType

import scala.io.Source

/**
 * Runs the tool as a user does, teldevik.Main in a java process of its own, against the partner
 * API stand-in.
 */
@RunWith(classOf[JUnitRunner])
class PartnerApiEndToEndTest extends FunSpec with BeforeAndAfterAll {

  /**
   * Port 0 lets the OS pick a free port, and runToolExiting writes that port into each copy of
   * avt.conf.
   */
  private val partnerApi = PartnerApiStub.start(ConfigFactory.parseFile(new File("stubs/partner-api.conf")), 0)

  override def afterAll(): Unit = partnerApi.stop(0)

  /**
   * Runs the suite with avt.conf, pointed at the stand-in and changed by edits, in a new working
   * directory, and returns the output file.
   */
  private def runTool(testSuite: String, edits: (String, String)*): String = runToolExiting(0, testSuite, edits: _*)

  private def runToolExiting(exitStatus: Int, testSuite: String, edits: (String, String)*): String = {
    val directory = Files.createTempDirectory("teldevik").toFile
    // The port replacement runs first, and the edits then apply in order, each replacing every
    // occurrence, so an edit's from text must match the file as it stands after the earlier steps.
    val conf = edits.foldLeft(Source.fromFile("avt.conf").mkString
      .replace("http://localhost:8089", s"http://localhost:${partnerApi.getAddress.getPort}")) { case (text, (from, to)) => text.replace(from, to) }
    Files.write(new File(directory, "avt.conf").toPath, conf.getBytes("UTF-8"))
    // Reusing this JVM's java.home and class path gives the child process the same classes as the
    // test, and its console output goes to console.log.
    val tool = new ProcessBuilder(s"${System.getProperty("java.home")}/bin/java", "-cp", System.getProperty("java.class.path"),
      "teldevik.Main", "inputFile=avt.conf", s"testSuite=$testSuite")
      .directory(directory).redirectErrorStream(true).redirectOutput(new File(directory, "console.log")).start()
    assert(tool.waitFor() == exitStatus)
    Source.fromFile(new File(directory, OptionsParser.defaultOutputFile)).mkString
  }

  /**
   * Falls back to the whole output, so a failed match shows all of it in the assertion message.
   */
  private def summary(output: String) = output.split("\n").find(_.startsWith("Tests: ")).getOrElse(output)

  private def assertAllSucceeded(output: String): Unit =
    assert(summary(output).matches("Tests: succeeded [1-9][0-9]*, failed 0, canceled 0, .*"), summary(output))

  describe("Each suite, run against the partner API") {
    TestType.values.foreach { suite =>
      it(s"passes $suite") {
        assertAllSucceeded(runTool(suite.toString))
      }
    }

    it("passes CreateSale for ground transport, with its round trip and pickupTime") {
      val output = runTool("CreateSale", "isGT = false" -> "isGT = true")
      assertAllSucceeded(output)
      assert(output.contains("BaseTest-RoundTripGTTest"))
      // Splitting on the phrase gives three pieces only when it occurs exactly twice.
      assert(output.split("Should have valid Additional Criteria with a correct pickupTime").length == 3)
    }

    it("reports failures, and exits with 1, when the apiKey is wrong") {
      val output = runToolExiting(1, "CreateSale", "apiKey = \"stand-in-api-key\"" -> "apiKey = \"wrong-key\"")
      assert(summary(output).matches("Tests: succeeded [0-9]+, failed [1-9][0-9]*, .*"), summary(output))
    }
  }
}
