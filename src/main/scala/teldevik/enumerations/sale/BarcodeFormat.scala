package teldevik.enumerations.sale

/**
 * Enumeration to list all the possible types of barcode formats supported for each ticket.
 */
object BarcodeFormat extends Enumeration {

  /**
   * Ids run from 0 in declaration order, so add new formats at the end rather than reorder.
   */
  val QRCode = Value
  val PDF417 = Value
  val Code39 = Value
  val Code128 = Value
  val Codabar = Value
  val ITF = Value
  val UPCA = Value
  val EAN8 = Value

} //8 values
