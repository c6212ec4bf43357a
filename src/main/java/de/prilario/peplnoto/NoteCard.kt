/*
 * Holds one note as an immutable value: only id, title, body, updatedAt and folder must be given,
 * every flag defaults to false, paperStyle to Plain and every list to empty.
 */
package de.prilario.peplnoto

data class NoteCard(
    val id: String,
    val title: String,
    val body: String,
    val updatedAt: String,
    val folder: String,
    val isFavorite: Boolean = false,
    val isArchived: Boolean = false,
    val isPinned: Boolean = false,
    val isDeleted: Boolean = false,
    val paperStyle: PaperStyle = PaperStyle.Plain,
    val isChecklist: Boolean = false,
    val checkItems: List<CheckItem> = emptyList(),
    val sketchStrokes: List<SketchStroke> = emptyList(),
    val pages: List<NotePage> = emptyList()
)
