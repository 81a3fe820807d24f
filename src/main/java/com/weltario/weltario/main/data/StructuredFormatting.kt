package com.weltario.weltario.main.data

/**
 * Pairs a main text and a secondary text with a list of matched-substring entries.
 */
data class StructuredFormatting(
    val main_text: String,
    val main_text_matched_substrings: List<MainTextMatchedSubstring>,
    val secondary_text: String
)
