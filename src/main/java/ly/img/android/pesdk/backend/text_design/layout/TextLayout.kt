/*
 * Turns a string into laid-out lines. The text is normalized, split into randomly sized word
 * lines, rebalanced so that very short lines are merged, prepared, and then each line is turned
 * into a TextLine by the subclass's createLine and laid out. Font configs are resolved lazily from
 * the AssetConfig of the bound StateHandler, so bindStateHandler must be called before the first
 * font lookup. The font cache and both random sources register with a shared listener set, and
 * updateListeners pushes version changes into that set. The result is packed into a TextResult
 * together with bounds, line spacing and layoutConfig.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import textattributes.TextAttributes
import geometry.CropRect
import layoutstate.LayoutCache
import layoutstate.LayoutListener
import layoutstate.LayoutRandom
import layoutstate.wrap
import textline.TextLine
import ly.img.android.pesdk.backend.model.config.ConfigAsset
import ly.img.android.pesdk.backend.model.config.FontConfig
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.text_design.type.TextWords
import textmodel.TextResult
import font.FontLayoutStrategy
import textutils.ConfigRegistry
import ly.img.android.pesdk.utils.MathUtils

/**
 * Base class of the text layouts. It splits a text into lines and lays out these lines.
 *
 * @see [TextResult]
 */
abstract class TextLayout : ConfigAsset {

    constructor(identifier: String, fontIdentifiers: List<String>) : super(identifier) {
        this.fontIdentifiers = fontIdentifiers
    }

    constructor(parcel: Parcel) : super(parcel) {
        // Reads the font identifiers after the superclass data, in the order writeToParcel writes
        // them. It throws if the list is absent.
        fontIdentifiers = parcel.createStringArrayList()!!
    }

    override val configType get() = TextLayout::class.java

    @Suppress("MemberVisibilityCanBePrivate")
    protected var fontIdentifiers: List<String> = emptyList()
    /**
     * Resolving a font needs assetConfig, and so a bound StateHandler.
     */
    protected open val fontConfigs: Array<FontConfig> by lazy {
        Array(fontIdentifiers.size) { i ->
            ConfigRegistry.get(assetConfig, FontConfig::class, fontIdentifiers[i])
        }
    }
    /**
     * The wrap calls below collect their listeners here. updateListeners notifies each of them.
     */
    protected val protectedListeners = HashSet<LayoutListener>()
    val fontCache: LayoutCache<FontConfig> = LayoutCache { fontConfigs }.wrap(protectedListeners)
    /**
     * There are separate random sources for choosing the line count and for distributing words
     * among lines.
     */
    private val randomBoundary = LayoutRandom().wrap(protectedListeners)
    private val randomLine = LayoutRandom().wrap(protectedListeners)

    private var stateHandler: StateHandler? = null
    /**
     * Initialization is not synchronized, so the first access should happen on a single thread.
     */
    protected val assetConfig: AssetConfig by lazy(LazyThreadSafetyMode.NONE) {
        getStateHandler().getStateModel(AssetConfig::class.java)
    }

    fun bindStateHandler(stateHandler: StateHandler) {
        this.stateHandler = stateHandler
    }

    protected fun getStateHandler(): StateHandler {
        return stateHandler
                ?: throw RuntimeException("You have to call bindStateHandler before you can render the layout")
    }

    /**
     * Layout the text with this [TextLayout]
     *
     * @param text the text to layout
     * @param pxWidth the width where the text can get written in
     * @return a [TextResult] which holds the final layout. This [TextResult] can be used to render the text
     * @see [TextResult]
     */
    open fun layout(text: String, pxWidth: Float): TextResult {
        val normalizedText = normalizeText(text)

        val lines = balanceLines(normalizedText)
        val linesFinal = prepareLines(lines)

        // The left and right bounds are fractions of the width. For example, with pxWidth 1000,
        // left 0.1 and right 0.05, the usable width is 850.
        val realWidth = pxWidth - bounds.left * pxWidth - bounds.right * pxWidth

        val textLayout = layoutLines(linesFinal, realWidth)

        // The TextResult receives the full pxWidth, not realWidth.
        return TextResult(normalizedText, linesFinal, bounds, lineSpacing, textLayout, layoutConfig, pxWidth)
    }

    @Suppress("MemberVisibilityCanBePrivate")
    protected var lineSpacing: Float = 0f

    /**
     * With all sides at zero, realWidth equals pxWidth.
     */
    protected val bounds: CropRect =
            CropRect.permanent(0f, 0f, 0f, 0f)

    /**
     * notify all listeners
     *
     * @param version the new version
     */
    fun updateListeners(version: Long) {
        protectedListeners.forEach { it.onUserRandomVersionChange(version) }
    }

    protected open val layoutConfig: FontLayoutStrategy? = null

    protected open fun normalizeText(inputText: String): String {
        // Replaces newlines and tabs with spaces, so line breaks come only from the layout.
        return inputText.replace('\n', ' ').replace('\t', ' ')
    }

    protected open fun countWords(words: TextWords): Int {
        return words.size
    }

    protected open fun estimateLineCount(words: TextWords): Int {
        // For example, 10 words give ceil(3.16) = 4 lines.
        return Math.ceil(Math.sqrt(words.size.toDouble())).toInt()
    }

    private fun calculateLineCount(words: TextWords): Int {
        val estimated = estimateLineCount(words)
        // With 4 or more words, between zero and max(estimated × 0.4, 1) extra lines are added at
        // random. For example, 9 words give an estimate of 3, and max(1.2, 1) truncates to 1, so
        // the result is 3 or 4 lines, capped at countWords.
        return MathUtils.min(
                if (words.size >= 4) estimated + randomBoundary.nextInt(0..MathUtils.max(estimated * 0.4f, 1f).toInt()) else estimated,
                countWords(words)
        )
    }

    // Every line gets one word, the remaining words are spread randomly over the lines.
    private fun distributeWords(lineCount: Int, wordCount: Int): IntArray {
        // Zero words with zero lines returns an empty array.
        if (lineCount == 0 && wordCount > 0) {
            throw IllegalArgumentException("zero lines by more then zero words")
        }
        val wordsPerLine = IntArray(lineCount) { 1 }
        // For example, 3 lines and 7 words give 4 extra increments to random lines.
        for (i in lineCount until wordCount) {
            wordsPerLine[randomLine.nextIndex(lineCount)]++
        }
        return wordsPerLine
    }

    private fun splitIntoLines(text: String): ArrayList<TextWords> {
        val words = TextWords()
        words.parseText(text)
        return splitWords(words, distributeWords(calculateLineCount(words), words.size))
    }

    private fun splitWords(words: TextWords, wordsPerLine: IntArray): ArrayList<TextWords> {
        val lines = ArrayList<TextWords>()
        var start = 0
        for (count in wordsPerLine) {
            val end = count + start
            // Clamps the end to the word count in case the per-line counts sum past it.
            lines.add(TextWords(words.subList(start, MathUtils.min(end, words.size))))
            start = end
        }
        return lines
    }

    // Merges every line with less than three characters into its shorter neighbour line.
    protected open fun balanceLines(text: String): ArrayList<TextWords> {
        val lines = splitIntoLines(text)
        var index: Int
        do {
            index = lines.indexOfFirst { it.textLength() < 3 }
            if (index > -1) {
                val previous = lines.getOrNull(index - 1)
                val next = lines.getOrNull(index + 1)
                // A missing neighbour counts as Int.MAX_VALUE and so loses the comparison, and
                // ties go to the next line. Because removeAt is inside the safe-call argument, it
                // only runs when that neighbour exists. For example, ["ab", "hello world", "hi"]
                // first becomes ["ab hello world", "hi"] and then a single line.
                if ((previous?.textLength() ?: Int.MAX_VALUE) < (next?.textLength() ?: Int.MAX_VALUE)) {
                    previous?.addAll(lines.removeAt(index))
                } else {
                    next?.addAll(0, lines.removeAt(index))
                }
            }
        } while (index > -1 && lines.size > 1)
        return lines
    }

    protected open fun createLineConfig(line: Int, words: TextWords): FontConfig {
        // By default it ignores the line index and words and takes the next config from the font
        // cache.
        return fontCache.get()
    }

    protected open fun layoutLines(lines: ArrayList<TextWords>, pxWidth: Float): MutableList<TextLine> {
        val result = ArrayList<TextLine>(lines.size)
        for (lineIndex in 0 until lines.size) {
            val words = lines[lineIndex]
            // Each line gets its own attributes, and each line is laid out before it is added, in
            // index order.
            val attributes = TextAttributes(createLineConfig(lineIndex, lines[lineIndex]))
            val line = createLine(words, lineIndex, pxWidth, attributes)
            line.layout()
            result.add(line)
        }
        return result
    }

    protected abstract fun createLine(words: TextWords, lineIndex: Int, width: Float, attributes: TextAttributes): TextLine

    protected open fun prepareLines(inputLines: ArrayList<TextWords>): ArrayList<TextWords> {
        // Hook for subclasses. The default returns the same list unchanged.
        return inputLines
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // Must stay in the order the Parcel constructor reads.
        dest.writeStringList(fontIdentifiers)
    }

    companion object
}
