package teldevik.exceptions

import org.json4s.MappingException

/**
  * Used for exception thrown by HTTP Response header Exception.
  *
  * @param processingMilliseconds the value that was unable to be mapped to long
  */
class ResponseHeaderException (processingMilliseconds: String) extends MappingException(s"Response Header could not be mapped correctly. " +
  s"'processingMilliseconds' value could not be converted to a long from ${processingMilliseconds}") {}
