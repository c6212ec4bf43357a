/*
 * Holds one drawn stroke: its points, a color packed into an Int, and a width.
 */
package de.prilario.peplnoto

data class SketchStroke(
    val id: String,
    val points: List<SketchPoint>,
    val colorArgb: Int,
    val width: Float
)
