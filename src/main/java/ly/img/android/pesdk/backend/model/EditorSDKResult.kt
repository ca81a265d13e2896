package ly.img.android.pesdk.backend.model

import android.content.Intent
import android.net.Uri
import extras.IntentExtraAccess
import ly.img.android.EditorType
import ly.img.android.pesdk.backend.model.state.manager.SettingsList

/**
 * A helper class to simply fetch data from the result intent.
 * It is also possible to write the settings data to an intent to prepare it for the EditorSDK
 */
class EditorSDKResult(/**
 * Returns the current Intent
 */
    val intent: Intent) {
    /**
     * Thrown by the constructor when the intent lacks a true IS_IMGLY_RESULT extra.
     */
    class InvalidResultException : RuntimeException("This intent is not an EditorSDKResult.")

    enum class ResultStatus {
        CANCELED,
        CANCELED_BY_SYSTEM,
        DONE_WITHOUT_EXPORT,
        EXPORT_STARTED,
        EXPORT_DONE
    }

    /**
     * Keys of the intent extras, [id] is the extra name and defaults to the entry name.
     */
    private enum class ExtraKey(id: String? = null) {
        /**
         * No entry passes an id, so every id equals its name. ExtraKeyNames relies on that by
         * exposing name.
         */
        RESULT_STATUS, SETTINGS_LIST, SOURCE_URI, RESULT_URI, PRODUCT;

        val id: String = id ?: name
    }

    /**
     * Builds a result intent with the given [ResultStatus].
     *
     * @see ResultStatus
     */
    class ResultBuilder(val status: ResultStatus, val intent: Intent = Intent()) {
        private val result: EditorSDKResult

        val editorResult: EditorSDKResult
            get() = result

        /**
         * The flag must be put before EditorSDKResult is created, because its init rejects intents
         * without it.
         */
        init {
            intent.putExtra(EditorSDKResult.Companion.IS_IMGLY_RESULT, true)
            result = EditorSDKResult(intent)
            result.setResultStatus(status)
        }

        var product: EditorType? = null
            set(value) {
                field = value
                if (value != null) result.setProduct(value)
            }

        /**
         * A null uri is skipped, so it never clears an extra already present in the passed intent.
         */
        var resultUri: Uri? = null
            set(value) {
                field = value
                if (value != null) result.setResultUri(value)
            }

        var settingsList: SettingsList? = null
            set(value) {
                field = value
                if (value != null) result.setSettingsList(value)
            }

        var sourceUri: Uri? = null
            set(value) {
                field = value
                if (value != null) result.setSourceUri(value)
            }
    }

    /**
     * Any intent without the flag set to true is rejected here, so every instance wraps a flagged
     * intent.
     */
    init {
        if (!intent.getBooleanExtra(EditorSDKResult.Companion.IS_IMGLY_RESULT, false)) {
            throw EditorSDKResult.InvalidResultException()
        }
    }


    /**
     * The [EditorType]
     */
    fun setProduct(value: EditorType) {
        IntentExtraAccess[intent, EditorSDKResult.productKey.id, EditorType::class] = value
    }

    /**
     * The [ResultStatus]
     *
     * @see ResultStatus
     */
    fun setResultStatus(value: ResultStatus) {
        IntentExtraAccess[intent, EditorSDKResult.resultStatusKey.id, ResultStatus::class] = value
    }

    /* --------------------------------Setter-Getters-Methods--------------------------------*/
    /**
     * The result Uri stored in the intent, or *null* if none is set.
     */
    fun getResultUri(): Uri? {
        return IntentExtraAccess[intent, EditorSDKResult.resultUriKey.id, Uri::class] as Uri?
    }

    /**
     * Stores the result Uri in the intent.
     */
    fun setResultUri(value: Uri?) {
        IntentExtraAccess[intent, EditorSDKResult.resultUriKey.id, Uri::class] = value
    }

    /**
     * Stores the settings in the intent.
     */
    private fun setSettingsList(settingsList: SettingsList) {
        // settingsList is lazy, so a value stored here after its first read is not seen through
        // it. Reading it throws if no settings extra was stored.
        IntentExtraAccess[intent, EditorSDKResult.settingsListKey.id, SettingsList::class] = settingsList
    }

    /**
     * The settings stored in the intent.
     */
    val settingsList by lazy { IntentExtraAccess[intent, EditorSDKResult.settingsListKey.id, SettingsList::class] as SettingsList }

    /**
     * Whether the result Uri differs from the source Uri.
     */
    private val isResultUriChanged by lazy { getResultUri() != sourceUri }

    /**
     * The source Uri stored in the intent.
     */
    val sourceUri: Uri?
        get() = IntentExtraAccess[intent, EditorSDKResult.sourceUriKey.id, Uri::class] as Uri?

    /**
     * Stores the source Uri in the intent.
     */
    fun setSourceUri(value: Uri?) {
        IntentExtraAccess[intent, EditorSDKResult.sourceUriKey.id, Uri::class] = value
    }

    companion object {
        /**
         * Marker extra for intents built by this class. It is read as a boolean that defaults to
         * false.
         */
        private const val IS_IMGLY_RESULT = "IS_IMGLY_RESULT"
        private val resultUriKey: EditorSDKResult.ExtraKey = EditorSDKResult.ExtraKey.RESULT_URI
        private val sourceUriKey: EditorSDKResult.ExtraKey = EditorSDKResult.ExtraKey.SOURCE_URI
        private val resultStatusKey: EditorSDKResult.ExtraKey = EditorSDKResult.ExtraKey.RESULT_STATUS
        private val settingsListKey: EditorSDKResult.ExtraKey = EditorSDKResult.ExtraKey.SETTINGS_LIST
        private val productKey: EditorSDKResult.ExtraKey = EditorSDKResult.ExtraKey.PRODUCT
    }

    /**
     * Extra names for code outside this class. They match the ids used for reading and writing,
     * because ExtraKey ids default to the entry name.
     */
    object ExtraKeyNames {
        @JvmField
        val settingsListName: String = EditorSDKResult.settingsListKey.name
        @JvmField
        val sourceUriName: String = EditorSDKResult.sourceUriKey.name
        @JvmField
        val resultUriName: String = EditorSDKResult.resultUriKey.name
    }
}
