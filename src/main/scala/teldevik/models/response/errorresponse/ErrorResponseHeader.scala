/*
 * Defines the typed error header and a factory that checks a raw header before building it. The
 * factory gathers every bad field first, so one MappingException reports them all together.
 */
package teldevik.models.response.errorresponse

import teldevik.enumerations.ErrorTypes
import org.json4s.MappingException

import scala.collection.mutable.ListBuffer

case class ErrorResponseHeader(requestIdentifier: String,
							   processingMilliseconds: Long,
							   errorType: ErrorTypes.Type,
							   errorMessage: Option[String] = None
							  )

object ErrorResponseHeader {
	def apply(basic: ErrorResponseHeaderBasic): ErrorResponseHeader = {
		val dataExceptions: ListBuffer[String] = ListBuffer[String]()

		// A failed conversion becomes None and is recorded rather than rethrown, so the errorType
		// check still runs.
		val processingMilliseconds: Option[Long] = try {
			Some(basic.processingMilliseconds.toLong)
		} catch {
			case e: NumberFormatException =>
				dataExceptions += s"processingMilliseconds could not be converted to a long. " +
					s"Response processingMilliseconds: ${basic.processingMilliseconds}"
				None
		}
		// Case is ignored, so "TIMEOUT" matches a value printing as "Timeout".
		val errorType = ErrorTypes.values.find(v => v.toString.toLowerCase == basic.errorType.toLowerCase)
		if (errorType.isEmpty) {
			dataExceptions += s"'errorType' of ${basic.errorType} did not match a valid " +
				s"Error Type of: (${ErrorTypes.values.mkString(", ")})"
		}

		// If any data exceptions were found, throw a MappingException listing all of the data exceptions
		if (dataExceptions.nonEmpty) {
			val exceptionString = dataExceptions.mkString(", \n")
			throw new MappingException(exceptionString)
		}

		// Both .get calls succeed here, because either None would have added a message and thrown
		// above.
		ErrorResponseHeader(
			basic.requestIdentifier,
			processingMilliseconds.get,
			errorType.get,
			basic.errorMessage
		)
	}
}
