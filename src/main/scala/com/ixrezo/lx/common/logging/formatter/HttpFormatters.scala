/*
 * Turns a dispatch request and an async-http-client response into string maps for log output,
 * flattening each value onto one line.
 */
package com.ixrezo.lx.common.logging.formatter

import com.ning.http.client.Response
import dispatch.Req

object HttpFormatters {

  def requestLogMap(request: Req): Map[String, String] = {
        // Tabs in the request's text become comma separators.
        Map(
      "request" -> request.toRequest.toString.replace("\t", ", ")
    )
  }

  def responseLogMap(response: Response): Map[String, String] = {
    Map(
      "responseStatus" -> s"${response.getStatusCode}:${response.getStatusText}",
      "responseBody" -> s"raw:${formattedBody(Option(response.getResponseBody).getOrElse(""))}",
      "responseHeaders" -> formattedHeaders(response)
    )
  }

  // Drops control characters so the body stays on one log line
  private def formattedBody(body: String) : String = {
    // Keeps only characters at or above space, so "a\nb" becomes "ab".
    body.filter(_ >= ' ').mkString
  }

  private def formattedHeaders(response: Response): String = {
    // Null headers are logged as an empty string.
    Option(response.getHeaders) match {
      case Some(x) => x.toString.filter(_ >= ' ').mkString
      case _ => ""
    }
  }

}
