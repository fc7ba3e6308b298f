package teldevik.exceptions

/**
  * Used for exception thrown by Commit Sale.
  *
  * @param message exception message
  */
class CommitSaleException (message : String) extends Exception( "Commit Sale failed due to: " + message ) {}
