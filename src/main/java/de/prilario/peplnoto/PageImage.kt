/*
 * Pairs an image id with its data, kept as a String.
 */
package de.prilario.peplnoto

data class PageImage(
    val id: String,
    val dataBase64: String
)
