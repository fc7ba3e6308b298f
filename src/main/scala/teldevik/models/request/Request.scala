/*
 * Immutable bundle of URL, method, version, JSON text and parameters.
 */
package teldevik.models.request

import teldevik.enumerations.{ RequestMethod, LXVersion }

/**
 * Empty strings and an empty map stand for unset fields; each parameter name maps to several
 * values.
 */
case class Request(
  url: String,
  method: RequestMethod.Value,
  requestIdentifier: String = "",
  requestAuthentication: String = "",
  version: LXVersion.Value,
  jsonData: String = "",
  parameters: Map[String, Seq[String]] = Map.empty
  )
