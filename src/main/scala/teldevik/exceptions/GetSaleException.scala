package teldevik.exceptions

/**
  * Used for exception thrown by Get Sale.
  *
  * @param message exception message
  */
class GetSaleException (message : String) extends Exception( "Get Sale failed due to: " + message ) {}
