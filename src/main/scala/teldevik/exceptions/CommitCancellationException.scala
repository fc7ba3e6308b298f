package teldevik.exceptions

/**
  * Used for exception thrown by Commit Cancellation.
  *
  * @param message exception message
  */
class CommitCancellationException (message : String) extends Exception( "CommitCancellation failed due to: " + message ) {}
