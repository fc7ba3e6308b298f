/*
 * Checks that LxJson().fromJsonString maps JSON into a case class with a Joda LocalDate field, and
 * that JSON which does not fit ends in a MappingException.
 */
package com.ixrezo.lx.common.json

import org.joda.time.LocalDate
import org.json4s.MappingException
import org.junit.runner.RunWith
import org.scalatest.FunSpec
import org.scalatest.junit.JUnitRunner

case class Outing(localDate: LocalDate, travelers: Int)

@RunWith(classOf[JUnitRunner])
class LxJsonTest extends FunSpec {
  describe("LxJson") {
    it("reads a case class holding a Joda LocalDate") {
      assert(LxJson().fromJsonString[Outing]("""{"localDate": "2027-06-01",
        "travelers": 2}""") == Outing(new LocalDate(2027, 6, 1), 2))
    }

    it("rethrows a MappingException on a body that does not fit") {
      // Here travelers holds a string where Outing expects an Int, and localDate is absent.
      intercept[MappingException](LxJson().fromJsonString[Outing]("""{"travelers": "two"}"""))
    }
  }
}
