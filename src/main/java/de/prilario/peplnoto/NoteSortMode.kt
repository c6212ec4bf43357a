/*
 * Lists three sort choices, each paired with a German label string.
 */
package de.prilario.peplnoto

enum class NoteSortMode(val label: String) {
    Updated("Neu"),
    Title("Titel"),
    Category("Kategorie")
}
