/*
 * Stand-in for a travel partner's booking API, which these machines lack. It is not part of the
 * tool: it answers the routes that teldevik calls, working on its own data (partner-api.conf) and
 * on the sales it keeps in memory, so that the tool's suites can run end to end.
 */
package stubs

import java.io.File
import java.net.{InetAddress, InetSocketAddress, URLDecoder}
import java.security.MessageDigest
import java.util.{Base64, Locale, UUID}

import com.sun.net.httpserver.{HttpExchange, HttpHandler, HttpServer}
import com.typesafe.config.{Config, ConfigFactory, ConfigUtil}
import org.joda.time.{DateTime, DateTimeZone, LocalDate, LocalDateTime}
import org.json4s._
import org.json4s.JsonDSL._
import org.json4s.jackson.JsonMethods.{compact, parse, render}

import scala.collection.JavaConversions._
import scala.collection.mutable
import scala.util.Random

object PartnerApiStub {

  def main(args: Array[String]): Unit = {
    val data = ConfigFactory.parseFile(new File(args.headOption.getOrElse("stubs/partner-api.conf")))
    val server = start(data, data.getInt("port"))
    println(s"Partner API stand-in listening on http://localhost:${server.getAddress.getPort}")
  }

  /**
   * Serves the partner API from data on localhost; port 0 takes a free port.
   */
  def start(data: Config, port: Int): HttpServer = {
    val server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress, port), 0)
    server.createContext("/", new PartnerApi(data))
    server.start()
    server
  }
}

class PartnerApi(data: Config) extends HttpHandler {
  private implicit val formats: Formats = DefaultFormats
  private type OfferKey = (String, String, String)

  private case class Offer(limited: Boolean, seatsPerDate: Int, closedWeekdays: Set[String], closedDates: Set[LocalDate],
                           soldPerDate: Map[LocalDate, Int], cancellable: Boolean, ticketTypes: Set[String])

  private class Sale(val id: String, val branch: String, val offerKey: OfferKey, val date: LocalDate, val seats: Int,
                     val holdExpiration: DateTime) {
    var state = "OnHold"
    var tickets: JValue = JNothing
    var barcode: Option[String] = None
    var cancellationCode: Option[String] = None

    // A hold that has run out is Expired, and its seats are free again.
    def status: String = if (state == "OnHold" && holdExpiration.isBeforeNow) "Expired" else state
  }

  private class ApiError(val errorType: String, message: String) extends Exception(message)

  private def fail(errorType: String, message: String) = throw new ApiError(errorType, message)

  private def children(config: Config) = config.root.keySet.toList.map(k => k -> config.getConfig(ConfigUtil.joinPath(k)))

  private val offers: Map[OfferKey, Offer] = (for {
    (branch, branchConfig) <- children(data.getConfig("supplierBranches"))
    (activity, activityConfig) <- children(branchConfig.getConfig("activities"))
    (offer, c) <- children(activityConfig.getConfig("offers"))
  } yield (branch, activity, offer) -> Offer(
    c.getString("availabilityType") == "limited",
    c.getInt("seatsPerDate"),
    c.getStringList("closedWeekdays").toSet,
    c.getStringList("closedDates").map(LocalDate.parse).toSet,
    c.getObject("soldPerDate").keySet.map(d => LocalDate.parse(d) -> c.getInt(s"""soldPerDate."$d"""")).toMap,
    c.getBoolean("cancellable"),
    c.getStringList("ticketTypes").toSet)).toMap

  private val sales = mutable.Map[String, Sale]()

  private def findOffer(key: OfferKey): Offer = {
    val (branch, activity, offer) = key
    if (!offers.keys.exists(_._1 == branch)) fail("PartnerSupplierBranchIdUnrecognized", s"Unknown supplier branch $branch")
    if (!offers.keys.exists(k => k._1 == branch && k._2 == activity)) fail("PartnerActivityIdUnrecognized", s"Unknown activity $activity")
    offers.getOrElse(key, fail("PartnerOfferIdUnrecognized", s"Unknown offer $offer"))
  }

  private def findSale(branch: String, saleId: String): Sale =
    sales.get(saleId).filter(_.branch == branch).getOrElse(fail("SaleNotFound", s"No sale $saleId at supplier branch $branch"))

  private def runs(offer: Offer, date: LocalDate) =
    !offer.closedDates(date) && !offer.closedWeekdays(date.dayOfWeek.getAsText(Locale.ENGLISH))

  private def seatsLeft(key: OfferKey, date: LocalDate): Int = {
    val offer = offers(key)
    offer.seatsPerDate - offer.soldPerDate.getOrElse(date, 0) -
      sales.values.filter(s => s.offerKey == key && s.date == date && Set("OnHold", "Created")(s.status)).map(_.seats).sum
  }

  private def newBarcode = f"${Random.nextInt(1000000)}%06d${Random.nextInt(1000000)}%06d"

  private def now = DateTime.now(DateTimeZone.UTC)

  private def availability(key: OfferKey, query: Map[String, String]): JObject = {
    val offer = findOffer(key)
    val end = LocalDate.parse(query("localDateRangeEnd"))
    val dates = Iterator.iterate(LocalDate.parse(query("localDateRangeStart")))(_.plusDays(1)).takeWhile(!_.isAfter(end)).toList
    ("partnerSupplierBranchId" -> key._1) ~ ("partnerActivityId" -> key._2) ~ ("partnerOfferId" -> key._3) ~
      ("availability" -> dates.map { date =>
        val open = runs(offer, date)
        val left = if (open) seatsLeft(key, date) max 0 else 0
        val status = if (!open) "Unavailable" else if (!offer.limited || left > 0) "Available" else "SoldOut"
        ("localDate" -> date.toString) ~ ("accuracy" -> "Exact") ~ ("status" -> status) ~
          ("availableCapacity" -> (if (offer.limited) Some(left) else None)) ~
          ("maximumCapacity" -> (if (offer.limited) Some(offer.seatsPerDate) else None)) ~
          ("availabilityType" -> (if (offer.limited) "limited" else "freesell"))
      })
  }

  private def createSale(branch: String, request: JValue): JObject = {
    val key = (branch, (request \ "partnerActivityId").extract[String], (request \ "partnerOfferId").extract[String])
    val offer = findOffer(key)
    val ticketTypes = (request \ "ticketTypes").children
    ticketTypes.map(t => (t \ "partnerTicketTypeId").extract[String]).filterNot(offer.ticketTypes)
      .foreach(t => fail("PartnerTicketTypeIdUnrecognized", s"Unknown ticket type $t"))
    val date = LocalDate.parse((request \ "localDate").extract[String])
    val seats = ticketTypes.map(t => (t \ "travelerCount").extract[Int]).sum
    if (!runs(offer, date) || offer.limited && seatsLeft(key, date) < seats)
      fail("ThisConfigurationNotAvailable", s"$seats seats are not available on $date")
    val sale = new Sale(UUID.randomUUID.toString, branch, key, date, seats, now.plusSeconds((request \ "holdDurationSeconds").extract[Int]))
    sales(sale.id) = sale
    // Ground transport: the pickup is half an hour after the flight's arrival.
    val criteria = (request \ "additionalCriteria").children
    val pickupTimes = criteria.map(_ \ "flightInfo" \ "arrivalDateTime").collect {
      case JString(arrival) => ("pickupTime" -> LocalDateTime.parse(arrival).plusMinutes(30).toString): JObject
    }
    ("partnerSupplierBranchId" -> branch) ~ ("referenceId" -> request \ "referenceId") ~ ("partnerSaleId" -> sale.id) ~
      ("utcHoldExpiration" -> sale.holdExpiration.toString) ~ ("additionalCriteria" -> JArray(criteria ++ pickupTimes))
  }

  private def ids(sale: Sale): JObject = ("partnerSupplierBranchId" -> sale.branch) ~ ("partnerSaleId" -> sale.id)

  private def saleFields(sale: Sale): JObject =
    ids(sale) ~ ("partnerSaleStatus" -> sale.status) ~
      ("partnerBarcodeSymbology" -> sale.barcode.map(_ => "QRCode")) ~ ("partnerSaleBarcode" -> sale.barcode) ~
      ("partnerTickets" -> sale.tickets)

  private def commitSale(sale: Sale, request: JValue): JObject = {
    if (sale.status == "Expired") fail("SaleExpired", s"The hold on sale ${sale.id} ran out at ${sale.holdExpiration}")
    sale.state = "Created"
    sale.barcode = Some(newBarcode)
    sale.tickets = JArray((request \ "tickets").children.map(t => ("ticketId" -> t \ "ticketId") ~
      ("partnerTicketId" -> UUID.randomUUID.toString) ~ ("partnerTicketStatus" -> "Created") ~ ("partnerTicketBarcode" -> newBarcode)))
    saleFields(sale)
  }

  private def createCancellation(sale: Sale, request: JValue): JObject = {
    sale.status match {
      case "Cancelled" => fail("SaleAlreadyCancelled", s"Sale ${sale.id} is already cancelled")
      case "Created" if !offers(sale.offerKey).cancellable => fail("SaleNotCancellable", s"Sales of offer ${sale.offerKey._3} cannot be cancelled")
      case "Created" =>
      case _ => fail("SaleNotCommitted", s"Sale ${sale.id} is not committed")
    }
    sale.cancellationCode = Some(UUID.randomUUID.toString)
    ids(sale) ~ ("utcHoldExpiration" -> now.plusSeconds((request \ "holdDurationSeconds").extract[Int]).toString) ~
      ("cancellationCode" -> sale.cancellationCode)
  }

  private def openCancellation(sale: Sale, code: String): Unit =
    if (!sale.cancellationCode.contains(code)) fail("CancellationNotCreated", s"Cancellation $code was not created for sale ${sale.id}")

  private def route(method: String, path: List[String], query: Map[String, String], body: => JValue): Option[JObject] = {
    Some((method, path) match {
      case ("GET", b :: "activities" :: a :: "offers" :: o :: "availability" :: Nil) => availability((b, a, o), query)
      case ("POST", b :: "sales" :: Nil) => createSale(b, body)
      case ("PUT", b :: "sales" :: s :: Nil) => commitSale(findSale(b, s), body)
      case ("DELETE", b :: "sales" :: s :: Nil) =>
        val sale = findSale(b, s)
        sales -= sale.id
        ids(sale)
      case ("GET", b :: "sales" :: s :: Nil) => saleFields(findSale(b, s))
      case ("POST", b :: "sales" :: s :: "cancellation" :: Nil) => createCancellation(findSale(b, s), body)
      case ("PUT", b :: "sales" :: s :: "cancellation" :: code :: Nil) =>
        val sale = findSale(b, s)
        if (sale.status == "Cancelled") fail("SaleAlreadyCancelled", s"Sale $s is already cancelled")
        openCancellation(sale, code)
        sale.state = "Cancelled"
        sale.cancellationCode = None
        ids(sale)
      case ("DELETE", b :: "sales" :: s :: "cancellation" :: code :: Nil) =>
        val sale = findSale(b, s)
        openCancellation(sale, code)
        sale.cancellationCode = None
        ids(sale)
      case _ => return None
    })
  }

  private def decode(s: String) = URLDecoder.decode(s, "UTF-8")

  private def signature(requestId: String) =
    Base64.getEncoder.encodeToString(MessageDigest.getInstance("SHA-256").digest(s"$requestId:${data.getString("apiKey")}".getBytes("UTF-8")))

  override def handle(exchange: HttpExchange): Unit = synchronized {
    val started = System.currentTimeMillis
    val headers = exchange.getRequestHeaders
    val requestId = Option(headers.getFirst("x-request-identifier")).getOrElse("")
    val body = scala.io.Source.fromInputStream(exchange.getRequestBody, "UTF-8").mkString
    val path = exchange.getRequestURI.getRawPath.split("/").toList.map(decode).dropWhile(_ != "supplierBranches").drop(1)
    val query = Option(exchange.getRequestURI.getRawQuery).toList.flatMap(_.split("&")).map(_.split("=", 2))
      .map(p => decode(p(0)) -> decode(p.lift(1).getOrElse(""))).toMap
    def header(fields: JObject): JObject =
      "responseHeader" -> (("requestIdentifier" -> requestId) ~ ("processingMilliseconds" -> (System.currentTimeMillis - started)) ~ fields)

    val (status, answer) = Option(headers.getFirst("x-request-authentication")) match {
      case None => (401, None)
      case Some(authentication) if authentication != signature(requestId) => (403, None)
      case _ =>
        try {
          route(exchange.getRequestMethod, path, query, parse(body)).map(fields => (200, Some(header(JObject()) ~ fields))).getOrElse((404, None))
        } catch {
          case e: ApiError => (200, Some(header(("errorType" -> e.errorType) ~ ("errorMessage" -> e.getMessage))))
          case e: Exception => (200, Some(header(("errorType" -> "UnableToProcessRequest") ~ ("errorMessage" -> e.toString))))
        }
    }
    val bytes = answer.map(json => compact(render(json))).getOrElse("").getBytes("UTF-8")
    exchange.getResponseHeaders.set("Content-Type", "application/vnd.localexpert.v2.0+json")
    exchange.sendResponseHeaders(status, if (bytes.isEmpty) -1 else bytes.length)
    exchange.getResponseBody.write(bytes)
    exchange.close()
  }
}
