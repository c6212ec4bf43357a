/*
 * Holds one page of a note; every field except images, which defaults to empty, must be given.
 */
package de.prilario.peplnoto

data class NotePage(
    val id: String,
    val body: String,
    val paperStyle: PaperStyle,
    val isChecklist: Boolean,
    val checkItems: List<CheckItem>,
    val sketchStrokes: List<SketchStroke>,
    val images: List<PageImage> = emptyList()
)
