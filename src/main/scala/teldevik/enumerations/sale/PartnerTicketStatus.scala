/*
 * Names seven ticket states; ids follow declaration order, so reordering changes each id.
 */
package teldevik.enumerations.sale

object PartnerTicketStatus extends Enumeration {
	val OnHold = Value
	val Created = Value
	val Cancelled = Value
	val CancelledNoRefund = Value
	val Redeemed = Value
	val NoShow = Value
	val Expired = Value
    
} //7 values
