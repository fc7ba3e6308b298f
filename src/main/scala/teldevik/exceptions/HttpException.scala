/*
 * Exception with a message and an optional cause, passing the suppression and stack-trace flags to
 * Exception's four-argument constructor.
 */
package teldevik.exceptions

/**
 * A None cause becomes a null cause through orNull.
 */
class HttpException(msg: String,
                     exception: Option[Exception] = None,
                     propertyMap: Map[String, String] = Map.empty,
                     enableSuppression: Boolean = false,
                     writeableStackTrace: Boolean = true)

  extends Exception(msg, exception.orNull , enableSuppression, writeableStackTrace) {}
