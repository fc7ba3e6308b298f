package com.ixrezo.lx.common.dispatch

import com.ning.http.client.Response
import dispatch._

import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.duration.Duration
import scala.concurrent.{Await, Future}

/***
  * Handles making requests to the desc service and managing the outcomes.
  */
class DispatchAdapterImpl(http: HttpExecutor = Http) extends DispatchAdapter {
  /**
   * Blocks the calling thread. Await.result throws a TimeoutException if no response arrives
   * within timeout, and the pending request is not cancelled.
   */
  override def dispatchRequest(request: Req, timeout: Duration): Response = {
    val future: Future[Response] = dispatchRequestAsync(request)
    Await.result(future, timeout)
  }

  override def dispatchRequestAsync(request: Req): Future[Response] = {
    // Validation runs before the request is sent, so an invalid request throws here rather than
    // returning a failed Future.
    validateRequest(request)
    http(request)
  }

  // Building the underlying request fails early if the request is invalid.
  private def validateRequest(request: Req): Unit = {
    request.toRequest
  }
}

object DispatchAdapterImpl {
  def apply(): DispatchAdapter =
    new DispatchAdapterImpl
}
