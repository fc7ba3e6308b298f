package teldevik.exceptions

import com.typesafe.config.ConfigException

/**
  * Used for exception thrown by Failure to Load configuration file.
  *
  * @param message exception message
  */
class ConfigFileException (message : String) extends ConfigException (s"Configuration File Failed to load due to: $message"){}
