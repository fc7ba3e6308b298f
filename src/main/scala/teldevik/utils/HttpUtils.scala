package teldevik.utils

import java.security.MessageDigest
import java.util.UUID

import com.google.common.io.BaseEncoding

import scala.io.Codec

object HttpUtils {

  /**
   * Helper to generate request identifiers
   * @return a request identifier
   */
  def generateRequestIdentifier: String = UUID.randomUUID().toString

  /**
   * Helper to generate the authentication header
   * @param apiKey the api key
   * @param requestId the request ID
   * @return a signature to be embedded in request header
   */
  def computeAuthentication(apiKey: String, requestId: String) = {
    // Changing the order, the ":" separator or the charset changes the digest.
    val clearText = requestId + ":" + apiKey
    val md = MessageDigest.getInstance("SHA-256")
    val digestBytes = md.digest(Codec.toUTF8(clearText))
    // SHA-256 always yields 32 bytes, so this is always 44 Base64 characters ending in one "=".
    BaseEncoding.base64().encode(digestBytes)
  }

}
