/*
 * Loads an AVT test configuration in HOCON format with Typesafe Config, turns it into typed
 * test-case models, and checks it before use. `AvtConfig` declares shared constants and one model
 * per API operation. `AvtConfigImpl` fills them eagerly from `avtApplication.conf` in the working
 * directory, falling back to the application defaults. `AvtConfigImplFile` runs `AvtConfigTest` on
 * a user-supplied file, which collects every loading error into one `ConfigFileException`. It can
 * then copy that file to `avtApplication.conf`, optionally enabling a single named test. That copy
 * has to be written before `AvtConfigImpl` is first touched, because the object reads the file
 * when it initialises.
 */
package teldevik.config

import java.io._
import java.util.regex.Pattern

import com.typesafe.config.{Config, ConfigException, ConfigFactory}
import teldevik.enumerations.availability.CheckOfferDateAvailabilityTestType
import teldevik.enumerations.cancellation.{CommitSaleCancellationTestType, CreateSaleCancellationTestType, ReleaseSaleCancellationTestType}
import teldevik.enumerations.sale.{CommitSaleTestType, CreateSaleTestType, GetSaleTestType, ReleaseSaleTestType}
import teldevik.exceptions.ConfigFileException
import teldevik.models.config._
import teldevik.models.test._

trait AvtConfig {
	// Any static values
	val lineSeparator = System.getProperty("line.separator")
	/**
	 * Expected HTTP status codes: 200 for success, 401 for a missing authentication header and 403
	 * for an invalid one.
	 */
	val httpSuccessStatusCode = 200
	val httpAuthenticationHeaderMissingStatusCode = 401
	val httpAuthenticationHeaderInvalidStatusCode = 403

	// Models
	val globalOptions: GlobalConfig
	val availabilityTests: AvailabilityTestCases
	val createSaleTests: CreateSaleTestCases
	val commitSaleTests: CommitSaleTestCases
	val releaseSaleTests: ReleaseSaleTestCases
	val createCancellationTests: CreateCancellationTestCases
	val commitCancellationTests: CommitCancellationTestCases
	val releaseCancellationTests: ReleaseCancellationTestCases
	val getSaleTests: GetSaleTestCases
	val gtTestConfig: GroundTransportTestConfig
}

/**
 * Every member is a strict val, so the first access to this object parses the file and builds all
 * models at once. Any missing or mistyped key throws during initialisation, not later when a
 * single test runs.
 */
object AvtConfigImpl extends AvtConfig {
	private val fileName = "avtApplication.conf"
	private val resources = new File(fileName)
	/**
	 * Keys in `avtApplication.conf` take precedence. Any key absent there is looked up in
	 * `ConfigFactory.load()`, which reads the classpath `application.conf` and `reference.conf`.
	 */
	private val conf = ConfigFactory.parseFile(resources).withFallback(ConfigFactory.load())

	override val globalOptions = GlobalConfig(conf.getConfig("GlobalOptions"))

	/**
	 * Cases with their own section, such as SoldOut, take only that section. The "Unrecognized",
	 * DateSpan and AuthenticationHeaderInvalid cases reuse `CheckAvailability.BaseTest` and read
	 * just their own `ignore` flag, passed as `Some(flag)`.
	 */
	override val availabilityTests = AvailabilityTestCases(
		baseTest = AvailabilityTestConfig(conf.getConfig("CheckAvailability.BaseTest")),
		soldOut = AvailabilityTestConfig(conf.getConfig("CheckAvailability.SoldOut")),
		notAvailable = AvailabilityTestConfig(conf.getConfig("CheckAvailability.NotAvailable")),
		freesell = AvailabilityTestConfig(conf.getConfig("CheckAvailability.Freesell")),
		partnerSupplierBranchIdUnrecognized = AvailabilityTestConfig(conf.getConfig("CheckAvailability.BaseTest"), Some(conf.getBoolean("CheckAvailability.PartnerSupplierBranchIdUnrecognized.ignore"))),
		partnerActivityIdUnrecognized = AvailabilityTestConfig(conf.getConfig("CheckAvailability.BaseTest"), Some(conf.getBoolean("CheckAvailability.PartnerActivityIdUnrecognized.ignore"))),
		partnerOfferIdUnrecognized = AvailabilityTestConfig(conf.getConfig("CheckAvailability.BaseTest"), Some(conf.getBoolean("CheckAvailability.PartnerOfferIdUnrecognized.ignore"))),
		dateSpan = AvailabilityTestConfig(conf.getConfig("CheckAvailability.BaseTest"), Some(conf.getBoolean("CheckAvailability.DateSpan.ignore"))),
		authenticationHeaderInvalid = AvailabilityTestConfig(conf.getConfig("CheckAvailability.BaseTest"), Some(conf.getBoolean("CheckAvailability.AuthenticationHeaderInvalid.ignore")))
	)

	/**
	 * Same split as availability. PerGroupVBP and ThisConfigurationNotAvailable have their own
	 * sections, while the "Unrecognized" cases borrow `CreateSale.BaseTest` plus their own
	 * `ignore` flag.
	 */
	override val createSaleTests = CreateSaleTestCases(
		baseTest = BookingTestConfig(conf.getConfig("CreateSale.BaseTest")),
		perGroupVBP = BookingTestConfig(conf.getConfig("CreateSale.PerGroupVBP")),
		partnerSupplierBranchIdUnrecognized = BookingTestConfig(conf.getConfig("CreateSale.BaseTest"), Some(conf.getBoolean("CreateSale.PartnerSupplierBranchIdUnrecognized.ignore"))),
		partnerActivityIdUnrecognized = BookingTestConfig(conf.getConfig("CreateSale.BaseTest"), Some(conf.getBoolean("CreateSale.PartnerActivityIdUnrecognized.ignore"))),
		partnerOfferIdUnrecognized = BookingTestConfig(conf.getConfig("CreateSale.BaseTest"), Some(conf.getBoolean("CreateSale.PartnerOfferIdUnrecognized.ignore"))),
		partnerTicketTypeIdUnrecognized = BookingTestConfig(conf.getConfig("CreateSale.BaseTest"), Some(conf.getBoolean("CreateSale.PartnerTicketTypeIdUnrecognized.ignore"))),
		thisConfigurationNotAvailable = BookingTestConfig(conf.getConfig("CreateSale.ThisConfigurationNotAvailable"))
	)

	override val commitSaleTests = CommitSaleTestCases(
		baseTest = BookingTestConfig(conf.getConfig("CommitSale.BaseTest")),
		perGroupVBP = BookingTestConfig(conf.getConfig("CommitSale.PerGroupVBP")),
		saleNotFound = BookingTestConfig(conf.getConfig("CommitSale.BaseTest"), Some(conf.getBoolean("CommitSale.SaleNotFound.ignore"))),
		saleExpired = BookingTestConfig(conf.getConfig("CommitSale.SaleExpired"))
	)

	override val releaseSaleTests = ReleaseSaleTestCases(
		baseTest = BookingTestConfig(conf.getConfig("ReleaseSale.BaseTest")),
		saleNotFound = BookingTestConfig(conf.getConfig("ReleaseSale.BaseTest"), Some(conf.getBoolean("ReleaseSale.SaleNotFound.ignore")))
	)

	/**
	 * Arguments are positional, and their order (base, not found, not committed, not cancellable)
	 * differs from the order of the locals above. Reordering them would silently swap two test
	 * configurations.
	 */
	override val createCancellationTests = {
		val createCancellationBaseTest = BookingTestConfig(conf.getConfig("CreateSaleCancellation.BaseTest"))
		// Unlike the CreateSale cases, this reads its own section and also its `ignore` flag
		// explicitly, so `CreateSaleCancellation.SaleNotFound` must be a full booking section.
		val createCancellationSaleNotFound = BookingTestConfig(conf.getConfig("CreateSaleCancellation.SaleNotFound"), Some(conf.getBoolean("CreateSaleCancellation.SaleNotFound.ignore")))
		val createCancellationSaleNotCancellable = BookingTestConfig(conf.getConfig("CreateSaleCancellation.SaleNotCancellable"))
		val createCancellationSaleNotCommitted = BookingTestConfig(conf.getConfig("CreateSaleCancellation.SaleNotCommitted"), Some(conf.getBoolean("CreateSaleCancellation.SaleNotCommitted.ignore")))
		CreateCancellationTestCases(createCancellationBaseTest, createCancellationSaleNotFound, createCancellationSaleNotCommitted, createCancellationSaleNotCancellable)
	}

	override val commitCancellationTests = {
		CommitCancellationTestCases(
			baseTest = BookingTestConfig(conf.getConfig("CommitSaleCancellation.BaseTest")),
			saleNotFound = BookingTestConfig(conf.getConfig("CommitSaleCancellation.SaleNotFound"), Some(conf.getBoolean("CommitSaleCancellation.SaleNotFound.ignore"))),
			cancellationNotCreated = BookingTestConfig(conf.getConfig("CommitSaleCancellation.CancellationNotCreated"), Some(conf.getBoolean("CommitSaleCancellation.CancellationNotCreated.ignore"))),
			saleAlreadyCancelled = BookingTestConfig(conf.getConfig("CommitSaleCancellation.SaleAlreadyCancelled"), Some(conf.getBoolean("CommitSaleCancellation.SaleAlreadyCancelled.ignore")))
		)
	}

	override val releaseCancellationTests = {
		ReleaseCancellationTestCases(
			baseTest = BookingTestConfig(conf.getConfig("ReleaseSaleCancellation.BaseTest")),
			saleNotFound = BookingTestConfig(conf.getConfig("ReleaseSaleCancellation.SaleNotFound"), Some(conf.getBoolean("ReleaseSaleCancellation.SaleNotFound.ignore"))),
			cancellationNotCreated = BookingTestConfig(conf.getConfig("ReleaseSaleCancellation.CancellationNotCreated"), Some(conf.getBoolean("ReleaseSaleCancellation.CancellationNotCreated.ignore")))
		)
	}

	override val getSaleTests = GetSaleTestCases(
		baseTest = BookingTestConfig(conf.getConfig("GetSale.BaseTest")),
		perGroupVBP = BookingTestConfig(conf.getConfig("GetSale.PerGroupVBP")),
		saleNotFound = BookingTestConfig(conf.getConfig("GetSale.BaseTest"), Some(conf.getBoolean("GetSale.SaleNotFound.ignore")))
	)

	/**
	 * Ground transport keys are read from the whole config only when `GlobalOptions.isGT` is true.
	 * Otherwise an empty default instance is used, so those keys may be absent.
	 */
	override val gtTestConfig =
		if (globalOptions.isGT) GroundTransportTestConfig(conf)
		else new GroundTransportTestConfig()
}

/**
 * Each helper builds a model only to see whether it loads, then discards it. It returns an empty
 * Seq on success or a one-message Seq on failure, so `apply` can report all problems together.
 * Exceptions other than the caught types propagate.
 */
object AvtConfigTest {

	private def testAvailabilityConfig(testType: String)(implicit conf:Config) = {
		try {
			// Example: testType "SoldOut" reads `CheckAvailability.SoldOut`. An
			// `IllegalArgumentException` from building the model is reported as a malformed date.
			AvailabilityTestConfig(conf.getConfig(s"CheckAvailability.$testType"))
			Seq.empty
		} catch {
			case ill: IllegalArgumentException =>
				Seq(s"CheckAvailability $testType " +
					s"configuration could not load correctly. Configuration Error was caused by a malformed Local Date: ${ill.getMessage}. " +
					s"Dates must be in the format 'YYYY-MM-DD'")
			case e: ConfigException =>
				Seq(s"CheckAvailability $testType configuration could not load correctly. Configuration Error was due to: ${e.getMessage}")
		}
	}

	/**
	 * Checks only `<section>.<case>.ignore`, matching the cases that `AvtConfigImpl` builds from
	 * BaseTest. Example: ("CreateSale", "PartnerOfferIdUnrecognized") reads
	 * `CreateSale.PartnerOfferIdUnrecognized.ignore`.
	 */
	private def testIgnoreOnly(baseTest: String, testType: String)(implicit conf:Config) = {
		try {
			conf.getBoolean(s"$baseTest.$testType.ignore")
			Seq.empty
		} catch {
			case ce: ConfigException =>
				Seq(s"$baseTest $testType " +
					s"ignore value was missing or incorrect. Configuration Error message: ${ce.getMessage}")
		}
	}

	/**
	 * Example: ("CommitSale", "SaleExpired") loads `CommitSale.SaleExpired` as a
	 * `BookingTestConfig`. Key paths come from enum `toString`, so enum names must match the
	 * section names in the file.
	 */
	private def testBookingConfig(baseTest: String, testType: String)(implicit conf:Config) ={
		try {
			BookingTestConfig(conf.getConfig(s"$baseTest.$testType"))
			Seq.empty
		} catch {
			case ill: IllegalArgumentException =>
				Seq(s"$baseTest $testType " +
					s"configuration could not load correctly. Configuration Error was caused by a malformed Local Date: ${ill.getMessage}. " +
					s"Dates must be in the format 'YYYY-MM-DD'")
			case e: ConfigException =>
				Seq(s"$baseTest $testType configuration could not load correctly. Configuration Error was due to: ${e.getMessage}")
		}

	}

	/**
	 * Takes the whole config rather than a subsection, because `GroundTransportTestConfig` is
	 * built that way in `AvtConfigImpl` too.
	 */
	private def testGroundTransportationConfig(config:Config) = {
		try {
			GroundTransportTestConfig(config)
			Seq.empty
		} catch {
			case ill: IllegalArgumentException =>
				Seq(s"Ground Transportation " +
					s"configurations could not load correctly. Configuration Error was caused by a malformed data: ${ill.getMessage}.")
			case e: ConfigException =>
				Seq(s"Ground Transportation configurations could not load correctly. Configuration Error was due to: ${e.getMessage}")
		}
	}
	private def testGlobalOptions(implicit conf: Config) = {
		try {
			GlobalConfig(conf.getConfig("GlobalOptions"))
			Seq.empty[String]
		} catch {
			case exception: ConfigException => Seq(s"Failed to load GlobalOptions in the configuration file. Exception message: ${exception.getMessage}")
		}
	}

	/**
	 * Parses only the given file, with no classpath fallback, so every key must be present in that
	 * file even where `AvtConfigImpl` could fall back to defaults. On success it returns the
	 * file's `GlobalConfig`.
	 */
	def apply(fileName: String) = {
		val resources = new File(fileName)
		implicit val conf = ConfigFactory.parseFile(resources)

		// The sequence mirrors `AvtConfigImpl`. Sections that have their own block go through the
		// config loaders, and cases that reuse BaseTest go through `testIgnoreOnly`. A new test
		// case added to `AvtConfigImpl` needs a matching entry here.
		val avtConfigTestErrors =
			testGlobalOptions(conf) ++
				testAvailabilityConfig(CheckOfferDateAvailabilityTestType.BaseTest.toString) ++
				testAvailabilityConfig(CheckOfferDateAvailabilityTestType.SoldOut.toString) ++
				testAvailabilityConfig(CheckOfferDateAvailabilityTestType.NotAvailable.toString) ++
				testAvailabilityConfig(CheckOfferDateAvailabilityTestType.Freesell.toString) ++
				testIgnoreOnly("CheckAvailability", CheckOfferDateAvailabilityTestType.PartnerSupplierBranchIdUnrecognized.toString) ++
				testIgnoreOnly("CheckAvailability", CheckOfferDateAvailabilityTestType.PartnerActivityIdUnrecognized.toString) ++
				testIgnoreOnly("CheckAvailability", CheckOfferDateAvailabilityTestType.PartnerOfferIdUnrecognized.toString) ++
				testIgnoreOnly("CheckAvailability", CheckOfferDateAvailabilityTestType.DateSpan.toString) ++
				testIgnoreOnly("CheckAvailability", CheckOfferDateAvailabilityTestType.AuthenticationHeaderInvalid.toString) ++
				testBookingConfig("CreateSale", CreateSaleTestType.BaseTest.toString) ++
				testBookingConfig("CreateSale", CreateSaleTestType.PerGroupVBP.toString) ++
				testBookingConfig("CreateSale", CreateSaleTestType.ThisConfigurationNotAvailable.toString) ++
				testIgnoreOnly("CreateSale", CreateSaleTestType.PartnerSupplierBranchIdUnrecognized.toString) ++
				testIgnoreOnly("CreateSale", CreateSaleTestType.PartnerActivityIdUnrecognized.toString) ++
				testIgnoreOnly("CreateSale", CreateSaleTestType.PartnerOfferIdUnrecognized.toString) ++
				testIgnoreOnly("CreateSale", CreateSaleTestType.PartnerTicketTypeIdUnrecognized.toString) ++
				testBookingConfig("CommitSale", CommitSaleTestType.BaseTest.toString) ++
				testBookingConfig("CommitSale", CommitSaleTestType.PerGroupVBP.toString) ++
				testBookingConfig("CommitSale", CommitSaleTestType.SaleExpired.toString) ++
				testIgnoreOnly("CommitSale", CommitSaleTestType.SaleNotFound.toString) ++
				testBookingConfig("ReleaseSale", ReleaseSaleTestType.BaseTest.toString) ++
				testIgnoreOnly("ReleaseSale", ReleaseSaleTestType.SaleNotFound.toString) ++
				testBookingConfig("GetSale", GetSaleTestType.BaseTest.toString) ++
				testBookingConfig("GetSale", GetSaleTestType.PerGroupVBP.toString) ++
				testIgnoreOnly("GetSale", GetSaleTestType.SaleNotFound.toString) ++
				testBookingConfig("CreateSaleCancellation", CreateSaleCancellationTestType.BaseTest.toString) ++
				testBookingConfig("CreateSaleCancellation", CreateSaleCancellationTestType.SaleNotCancellable.toString) ++
				testBookingConfig("CreateSaleCancellation", CreateSaleCancellationTestType.SaleNotFound.toString) ++
				testBookingConfig("CreateSaleCancellation", CreateSaleCancellationTestType.SaleNotCommitted.toString) ++
				testBookingConfig("CommitSaleCancellation", CommitSaleCancellationTestType.BaseTest.toString) ++
				testBookingConfig("CommitSaleCancellation", CommitSaleCancellationTestType.SaleNotFound.toString) ++
				testBookingConfig("CommitSaleCancellation", CommitSaleCancellationTestType.CancellationNotCreated.toString) ++
				testBookingConfig("CommitSaleCancellation", CommitSaleCancellationTestType.SaleAlreadyCancelled.toString) ++
				testBookingConfig("ReleaseSaleCancellation", ReleaseSaleCancellationTestType.BaseTest.toString) ++
				testBookingConfig("ReleaseSaleCancellation", ReleaseSaleCancellationTestType.SaleNotFound.toString) ++
				testBookingConfig("ReleaseSaleCancellation", ReleaseSaleCancellationTestType.CancellationNotCreated.toString)
		// GlobalOptions.isGT, as GlobalConfig reads it. A missing or non-boolean value counts as
		// false, so the ground transport section is then not checked.
		val isGT = try{ conf.getBoolean("GlobalOptions.isGT")}catch{case _: Throwable => false}
		// The ground transport check runs only when `isGT` is true, matching how `gtTestConfig` is
		// chosen.
		val gtConfigErrors = if(isGT) testGroundTransportationConfig(conf) else Seq.empty
		val avtConfigErrors = avtConfigTestErrors ++ gtConfigErrors

		// All messages are joined one per line into a single exception, so the user sees every
		// broken section at once.
		if (avtConfigErrors.nonEmpty) {
			throw new ConfigFileException(s"Could not load Configuration File due to Errors in File. Errors: \n ${avtConfigErrors.mkString("\n")}")
		} else GlobalConfig(conf.getConfig("GlobalOptions"))
	}
}

/**
 * The constructor both checks existence and validates the file, so an instance only exists for a
 * file that loaded without errors.
 */
class AvtConfigImplFile(fileName: String) {
	private val resourceFileName = "avtApplication.conf"
	private val file = new File(fileName)
	// `File.length` returns 0 for a missing file, so this rejects missing files as well as files
	// of zero or one byte.
	if (file.length <= 1) {
		throw new ConfigFileException(s"The given file name of $fileName could not be located.")
	}

	// Validate the configuration file and load its global options
	val globalOptions = {
		// Throws `ConfigFileException` listing all errors if any section fails to load.
		AvtConfigTest(fileName)
	}

	/**
	 * Two regex passes. First, every "ignore = false" (any spacing) becomes "ignore = true". Then
	 * any block named `testName` whose first key is `ignore` is set back to false. Example with
	 * "SoldOut": "SoldOut {ignore=false" becomes "SoldOut {ignore = true", then "SoldOut { \n\t
	 * ignore = false". A name shared by several sections, such as BaseTest or SaleNotFound, is
	 * enabled in each of them. A block where `ignore` is not the first key stays disabled.
	 */
	private def modifyTestIgnores(lines: StringBuffer, testName: String) = {
		val ignorePattern = Pattern.compile("ignore\\s*=\\s*false")
		val ignoreMatcher = ignorePattern.matcher(lines)
		val configStringWithNoTestsEnabled = ignoreMatcher.replaceAll("ignore = true")
		// `testName` is inserted into the pattern without quoting, so its characters are read as
		// regex syntax.
		val testNameIgnorePattern = Pattern.compile(s"$testName\\s*\\{\\s*ignore\\s*=\\s*true")
		val testNameIgnoreMatcher = testNameIgnorePattern.matcher(configStringWithNoTestsEnabled)
		val configStringWithOnlySpecifiedTestsEnabled = testNameIgnoreMatcher.replaceAll(s"$testName { \n\t  ignore = false")
		configStringWithOnlySpecifiedTestsEnabled
	}

	/**
	 * Writes `avtApplication.conf` in the working directory, the file `AvtConfigImpl` reads. With
	 * `None` the content is copied unchanged, apart from line endings becoming "\n" and a trailing
	 * newline being added.
	 */
	def buildResourceConfig(testName: Option[String]) = {
		try {
			val outputFile = new File(resourceFileName)
			val bufferedFileReader = new BufferedReader(new FileReader(file))
			val bufferedFileWriter = new BufferedWriter(new FileWriter(outputFile))
			val lines = new StringBuffer
			var s = bufferedFileReader.readLine
			while (s != null) {
				lines.append(s + "\n")
				s = bufferedFileReader.readLine
			}
			// With a test name, only that test keeps `ignore = false`. Every other test in the
			// file is switched off.
			val linesString = if (testName.isDefined) modifyTestIgnores(lines, testName.get) else lines.toString
			bufferedFileWriter.write(linesString)
			bufferedFileReader.close()
			bufferedFileWriter.close()
		} catch {
			// This case must stay before `IOException`, since `FileNotFoundException` is a
			// subclass and would otherwise never be reached.
			case e: FileNotFoundException => throw new ConfigFileException(s"Could not locate the specified file: $fileName.")
			case e: IOException => throw new ConfigFileException(s"Failed to load configuration file. Failed message: ${e.getMessage}.")
		}
	}
}
