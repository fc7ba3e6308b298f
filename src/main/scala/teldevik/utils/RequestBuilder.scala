/*
 * Turns a Request container into a dispatch request and helps build URL strings. Both builders set
 * the request identifier, Accept and content-type headers, query parameters, body and method; only
 * buildRequest adds the authentication header.
 */
package teldevik.utils

import java.net.URLEncoder

import dispatch._
import teldevik.models.request.Request

object RequestBuilder {

  /**
   * Internal helper to build requests
   * @param request the container which embeds request parameters
   */
  def buildRequest(request: Request): dispatch.Req = {
    // The Accept header prefers v2.1, then falls back to v2.0, v1.1 and plain JSON at lower q
    // weights.
    url(request.url)
      .addHeader("x-request-identifier", request.requestIdentifier)
      .addHeader("x-request-authentication", request.requestAuthentication)
      .addHeader("Accept", "application/vnd.localexpert.v2.1+json,application/vnd.localexpert.v2.0+json;q=0.9," +
      "application/vnd.localexpert.v1.1+json;q=0.8,application/json;q=0.7")
      .setContentType("application/vnd.localexpert.v2.1+json", "UTF-8")
      .setQueryParameters(request.parameters)
      .setBody(request.jsonData).setMethod(request.method.toString)
  }

  /**
   * Same chain as buildRequest, minus the x-request-authentication header.
   */
  def buildRequestNoAuthenticationHeader(request: Request): dispatch.Req = {
    url(request.url)
      .addHeader("x-request-identifier", request.requestIdentifier)
      .addHeader("Accept", "application/vnd.localexpert.v2.1+json,application/vnd.localexpert.v2.0+json;q=0.9," +
      "application/vnd.localexpert.v1.1+json;q=0.8,application/json;q=0.7")
      .setContentType("application/vnd.localexpert.v2.1+json", "UTF-8")
      .setQueryParameters(request.parameters)
      .setBody(request.jsonData).setMethod(request.method.toString)
  }

  def urlEncode(string: String): String = {
    // URLEncoder form-encodes, so a space becomes "+", not "%20".
    URLEncoder.encode(string, "UTF-8")
  }

  def buildUrl(baseRoute: String, any: String*): String = {
    val builder = new StringBuilder
    builder.append(baseRoute).append("/")

    // Each segment gets a trailing slash, and segments are not encoded: buildUrl("api", "a", "b")
    // gives "api/a/b/".
    any.foreach(segment => builder.append(segment).append("/"))
    builder.toString()
  }
}
