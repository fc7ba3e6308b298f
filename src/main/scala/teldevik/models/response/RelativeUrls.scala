/*
 * Groups eight string fields into one immutable response model: an availability check plus create,
 * commit and release steps for sales and sale cancellations, and a sale lookup.
 */
package teldevik.models.response

case class RelativeUrls(
                         checkAvailability: String,
                         createSale: String,
                         commitSale: String,
                         releaseSale: String,
                         createSaleCancellation: String,
                         commitSaleCancellation: String,
                         releaseSaleCancellation: String,
                         getSale: String
                       )
