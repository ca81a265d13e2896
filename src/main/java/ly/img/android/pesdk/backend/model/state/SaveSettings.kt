package ly.img.android.pesdk.backend.model.state

import android.net.Uri
import android.os.Parcel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import ly.img.android.EditorType
import ly.img.android.pesdk.backend.model.constant.ExportFormat
import ly.img.android.pesdk.backend.model.constant.OutputMode
import ly.img.android.pesdk.backend.model.constant.OutputType
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

abstract class SaveSettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

  /**
   * Sets the folder where the exported file should be saved.
   *
   * @param value the path to the folder of the exported file
   */
  var outputFolder: String? by DefaultPropertyDelegate(null, String::class.java, RevertStrategy.NONE, canBeSaved = true)

  /**
   * Sets the name of the exported file.
   *
   * @param value the name of the exported file
   */
  var outputName: String? by DefaultPropertyDelegate(null, String::class.java, RevertStrategy.NONE, canBeSaved = true)

  /**
   * The uri where the exported file should be saved.
   */
  var outputUri: Uri? by DefaultPropertyDelegate(
    null,
    Uri::class.java,
    RevertStrategy.NONE,
    canBeSaved = true,
    propertyDispatchKeys = arrayOf("AbstractSaveSettings.OUTPUT_URI")
  )
    /**
     * Written only by the output methods below. It is non-null only after setOutputToUri.
     */
    private set

  /**
   * The output mode, defaults to [OutputMode.EXPORT_ALWAYS].
   */
  private val outputModeDelegate = DefaultPropertyDelegate(
    OutputMode.EXPORT_ALWAYS,
    OutputMode::class.java,
    RevertStrategy.NONE,
    canBeSaved = true
  )

  /**
   * @see OutputMode
   * @see canExport
   */
  var outputMode: OutputMode by outputModeDelegate

  /**
   * The export format, defaults to [ExportFormat.AUTO].
   */
  private val exportFormatDelegate = DefaultPropertyDelegate(
    ExportFormat.AUTO,
    ExportFormat::class.java,
    RevertStrategy.NONE,
    canBeSaved = true
  )

  /**
   * @see ExportFormat
   */
  var exportFormat: ExportFormat by exportFormatDelegate
    /**
     * Public callers change this through setImageExportFormat or setExportFormat in the subclasses.
     */
    @JvmName("setExportFormatValue") protected set

  private val outputTypeDelegate = DefaultPropertyDelegate(
    OutputType.TEMP,
    OutputType::class.java,
    RevertStrategy.NONE,
    canBeSaved = true
  )

  /**
   * Changed only together with outputUri in the three output methods, so the type and the URI stay
   * consistent.
   */
  private var outputTypeValue: OutputType by outputTypeDelegate

  /**
   * @see OutputType
   */
  val outputType: OutputType
    get() = outputTypeValue

  public override fun clone(): Any {
    return super.clone()
  }

  /**
   * Subclasses must override this to allow export.
   */
  override fun isExportable(): Boolean = false

  /**
   * Sets the folder and the name for the exported file.
   *
   * There are options to include some date in name using a `<pattern>` in the name of the
   * exported files. The pattern is a [SimpleDateFormat] pattern.
   *
   * @param folderStr Path to the folder
   * @param outputFileName Name of the output file.
   * If `null` a default name with the prefix img/vid and the current date is used.
   */
  fun setOutputFolderAndName(folderStr: String, outputFileName: String?) {
    // The default name keeps its angle-bracket pattern. outputNameFormatter later replaces it with
    // the current time in underscore-separated digits.
    val outputFileNameInternal = outputFileName ?: if (config == EditorType.VESDK) "vid_<yyyy_MM_dd_HH_mm_ss>" else "img_<yyyy_MM_dd_HH_mm_ss>"

    outputFolder = folderStr
    outputName = outputFileNameInternal
    // Choosing a folder switches to gallery output and drops any URI set before.
    outputTypeValue = OutputType.GALLERY_URI
    outputUri = null
  }

  fun useTempOutput() {
    outputTypeValue = OutputType.TEMP
    outputUri = null
  }

  fun setOutputToUri(outputUri: Uri) {
    outputTypeValue = OutputType.USER_URI
    this.outputUri = outputUri
  }

  companion object {

    /**
     * @property [defaultLocale] the default locale for the date format pattern
     */
    var defaultLocale: Locale = Locale.US

    /**
     * [outputNameFormatter]
     *
     * Replaces each `<pattern>` in the given name with the current date, formatted with that
     * pattern and [defaultLocale].
     */
    var outputNameFormatter: (String) -> String = { inputName: String ->
      inputName.replace(Regex("[<]([^<]*)[>]")) { matchResult ->
        if (matchResult.groupValues.size > 1) {
          // Each match builds its own formatter and calls Date() again, so two patterns in one
          // name can see slightly different instants. An invalid pattern throws
          // IllegalArgumentException.
          SimpleDateFormat(matchResult.groupValues[1], defaultLocale).format(Date())
        } else {
          ""
        }
      }
    }
  }
}
