/*
 * Lists three paper styles with German labels; NoteCard defaults to Plain.
 */
package de.prilario.peplnoto

enum class PaperStyle(val label: String) {
    Plain("Blanko"),
    Lined("Linien"),
    Grid("Raster")
}
