package teldevik.models.response

import teldevik.enumerations.LXVersion.LxVersion
import teldevik.enumerations.TestType

/**
 * @param testType             The type of the test
 * @param httpStatusCode       The httpstatuscode as an int like 200 or 404
 * @param expectedResponseTime How long do we expect this test to run in time
 * @param version              The version the test targets
 * @param basicResponseBody    Manifest of the basic response body
 * @param responseBody         Can be anything as it is manifested
 */
case class ExpectedResponse[T, TT](
                                    testType: TestType.Value
                                    , httpStatusCode: Int
                                    , expectedResponseTime: Long
                                    , version: LxVersion
                                    , basicResponseBody: Manifest[T]
                                    , responseBody: Manifest[TT])


/**
 * Neither field has a default, so both must be supplied. As a case class, two Headers with the
 * same identifier and content type compare equal and hash alike.
 */
case class Headers(requestIdentifier: String, contentType: String)
