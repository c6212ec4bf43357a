/*
 * Holds one entry's id, text and checked state.
 */
package de.prilario.peplnoto

data class CheckItem(
    val id: String,
    val text: String,
    val checked: Boolean
)
