/*
 * A sketch stroke point taken from a Compose Offset's coordinates.
 */
package de.prilario.peplnoto

import androidx.compose.ui.geometry.Offset

/**
 * One point of a sketch stroke, in the sketch canvas's pixels.
 */
data class SketchPoint(
    val x: Float,
    val y: Float
)

fun toSketchPoint(offset: Offset) = SketchPoint(offset.x, offset.y)
