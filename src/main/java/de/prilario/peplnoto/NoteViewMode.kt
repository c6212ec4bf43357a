/*
 * Lists four view modes, each paired with a German label string.
 */
package de.prilario.peplnoto

enum class NoteViewMode(val label: String) {
    List("Liste"),
    SmallIcons("Klein"),
    MediumIcons("Mittel"),
    LargeIcons("Gross")
}
