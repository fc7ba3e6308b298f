package teldevik.exceptions

/**
  * Used for exception thrown by Create Sale.
  *
  * @param message exception message
  */
class CreateSaleException (message : String) extends Exception( "Create Sale failed due to: " + message ) {}
