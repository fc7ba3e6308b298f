/*
 * Names seven sale states; ids follow declaration order, OnHold 0 through Expired 6.
 */
package teldevik.enumerations.sale

object PartnerSaleStatus extends Enumeration {
	val OnHold = Value
	val Created = Value
	val Cancelled = Value
	val CancelledNoRefund = Value
	val RedeemedPartial = Value
	val RedeemedAll = Value
	val Expired = Value
    
} //7 values
