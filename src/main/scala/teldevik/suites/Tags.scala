/*
 * Defines ScalaTest tags that tests can carry so a run can include or exclude them by name; each
 * tag's name is its own fully qualified object name.
 */
package teldevik.suites

import org.scalatest.Tag

object GTTest extends Tag("teldevik.suites.GTTest")
object Sale1Phase extends Tag("teldevik.suites.Sale1Phase")
object Sale2Phase extends Tag("teldevik.suites.Sale2Phase")
object Cancellation1Phase extends Tag("teldevik.suites.Cancellation1Phase")
object Cancellation2Phase extends Tag("teldevik.suites.Cancellation2Phase")

/**
 * A test can carry several tags, so a version tag can be combined with a phase tag.
 */
object AVTVersion2_0 extends Tag("teldevik.suites.AVTVersion2_0")
object AVTVersion1_1 extends Tag("teldevik.suites.AVTVersion1_1")
object AVTVersion1_2 extends Tag("teldevik.suites.AVTVersion1_2")
