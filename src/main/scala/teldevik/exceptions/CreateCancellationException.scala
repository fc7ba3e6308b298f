package teldevik.exceptions

/**
  * Used for exception thrown by Create Cancellation.
  *
  * @param message exception message
  *
  */
class CreateCancellationException (message : String) extends Exception( "Create Cancellation failed due to: " + message ) {}
