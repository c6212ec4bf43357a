/*
 * Pairs a folder name with a count and a Compose display color.
 */
package de.prilario.peplnoto

import androidx.compose.ui.graphics.Color

data class FolderItem(
    val name: String,
    val count: Int,
    val color: Color
)
