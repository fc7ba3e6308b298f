package com.ixrezo.lx.common.dispatch

import com.ning.http.client.Response
import dispatch.Req

import scala.concurrent.duration.Duration
import scala.concurrent.Future

/***
  * Represents behavior for making gateway requests using the Dispatch client.
  */
trait DispatchAdapter {
  /***
    * Dispatch the request to the desc service and block for response.
    *
    * @param request The desc request.
    * @return The desc service response.
    */
  @throws[Exception]
  def dispatchRequest(request: Req, timeout: Duration): Response

  /***
    * Dispatch the request to the desc service asynchronously.
    *
    * @param request The desc request.
    * @return Future containing the response.
    */
  @throws[Exception]
  def dispatchRequestAsync(request: Req): Future[Response]
}
