package ly.img.android.pesdk.backend.text_design.type

import java.util.Locale

/**
 * The words of a text, or of one line of it, in reading order.
 */
class TextWords : ArrayList<String> {

    constructor() : super()

    constructor(words: List<String>) : super(words)

    /**
     * Appends the words of [text], split at white space.
     */
    fun parseText(text: String) {
        text.split(' ', '\t', '\n').filterTo(this) { it.isNotEmpty() }
    }

    fun wordCount(): Int = size

    /**
     * The characters of all words, without the spaces between them.
     */
    fun textLength(): Int = sumOf { it.length }

    /**
     * The form for script fonts, whose capitals don't join: each word lower case with a capital
     * first letter.
     */
    fun alternative(): TextWords = TextWords(map { word ->
        word.lowercase(Locale.getDefault()).replaceFirstChar { it.titlecase(Locale.getDefault()) }
    })

    fun lowercase(): TextWords = TextWords(map { it.lowercase(Locale.getDefault()) })
}
