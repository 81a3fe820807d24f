/*
 * Holds one place-autocomplete prediction: description, ids, matched substrings, structured
 * formatting, terms and type strings. Every field is declared non-null.
 */
package com.weltario.weltario.main.data

data class Prediction(
        val description: String,
        val id: String,
        val matched_substrings: List<MatchedSubstring>,
        val place_id: String,
        val reference: String,
        val structured_formatting: StructuredFormatting,
        val terms: List<Term>,
        val types: List<String>
)
