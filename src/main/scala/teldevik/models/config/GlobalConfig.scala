/*
 * Builds a GlobalConfig from a Typesafe Config block. apply reads eight relative URL paths
 * leniently, resolves the sale and cancellation phases by enum name, and reads the key, location
 * and output flags strictly. An invalid phase name raises ConfigFileException, whose message lists
 * the allowed values.
 */
package teldevik.models.config

import com.typesafe.config.Config
import teldevik.enumerations.LXVersion.LxVersion
import teldevik.enumerations.Phase.Phase
import teldevik.enumerations.{LXVersion, Phase}
import teldevik.exceptions.ConfigFileException
import teldevik.models.response.RelativeUrls

case class GlobalConfig(apiKey: String, apiLocation: String, apiVersion: LxVersion, salePhase: Phase, cancellationPhase: Phase
                        ,isGT: Boolean, generateHtmlOutput: Boolean, generateConsoleOutput: Boolean, relativeUrls: RelativeUrls)

object GlobalConfig {

  /**
   * apply looks this name up among the LXVersion values to set apiVersion.
   */
  val version : String = "2.1"

  def apply(globalConfig: Config) : GlobalConfig = {
    // These are read through getConfigString, so a missing URL becomes an empty string instead of
    // failing construction.
    val relativeUrls = RelativeUrls(
      getConfigString(globalConfig,"relativeUrls.CheckAvailability"),
      getConfigString(globalConfig,"relativeUrls.CreateSale"),
      getConfigString(globalConfig,"relativeUrls.CommitSale"),
      getConfigString(globalConfig,"relativeUrls.ReleaseSale"),
      getConfigString(globalConfig,"relativeUrls.CreateSaleCancellation"),
      getConfigString(globalConfig,"relativeUrls.CommitSaleCancellation"),
      getConfigString(globalConfig,"relativeUrls.ReleaseSaleCancellation"),
      getConfigString(globalConfig,"relativeUrls.GetSale")
    )

    // Each string is matched below against every Phase's toString exactly and case-sensitively,
    // and a mismatch throws ConfigFileException.
    val salePhaseString = globalConfig.getString("salePhase")
    val cancellationPhaseString = globalConfig.getString("cancellationPhase")

    val apiVersion : LxVersion =  LXVersion.values.find(_.toString == version).getOrElse(throw new ConfigFileException(s"apiVersion was not a valid value in the Global Options. It must be one of the following: ${LXVersion.values.mkString(", ")}"))
    val salePhase : Phase = Phase.values.find(_.toString == salePhaseString).getOrElse(throw new ConfigFileException(s"salePhase was not a valid value in the Global Options. It must be one of the following: ${Phase.values.mkString(", ")}"))
    val cancellationPhase : Phase = Phase.values.find(_.toString == cancellationPhaseString).getOrElse(throw new ConfigFileException(s"cancellationPhase was not a valid value in the Global Options. It must be one of the following: ${Phase.values.mkString(", ")}"))

    // These keys are read with plain getString or getBoolean, so a missing or mistyped entry
    // throws the library's ConfigException rather than ConfigFileException.
    GlobalConfig(
      globalConfig.getString("apiKey"),
      globalConfig.getString("apiLocation"),
      apiVersion,
      salePhase,
      cancellationPhase,
      globalConfig.getBoolean("isGT"),
      globalConfig.getBoolean("generateHtmlOutput"),
      globalConfig.getBoolean("generateConsoleOutput"),
      relativeUrls
    )
  }

  // Missing or unreadable paths yield an empty string
  def getConfigString(config: Config, path: String) : String ={
    // The catch below takes every exception type, not only a missing path.
    try{
      config.getString(path)
    }
    catch{
      case _ => ""
    }
  }
}
