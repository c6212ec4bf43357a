package de.prilario.peplnoto

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import java.util.UUID

// Collects drag positions as draft points and commits them as a stroke when the drag ends.
class SketchCanvasPointerHandler(private val isActive: MutableState<Boolean>, private val draftPoints: MutableState<List<SketchPoint>>, private val onStrokesChanged: (List<SketchStroke>) -> Unit, private val strokes: List<SketchStroke>, private val selectedColor: MutableState<Color>) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // While inactive, no drag detector runs and drags leave no draft points.
        if (isActive.value) {
            detectDragGestures(
                onDragStart = { offset -> draftPoints.value = listOf(toSketchPoint(offset)) },
                onDragEnd = {
                    // Read before clearing. The list already holds the start point set in onDragStart.
                    val finished = draftPoints.value
                    // A single point draws no line, so taps are dropped, and the draft is cleared
                    // either way.
                    if (finished.size > 1) {
                        // A random id keeps strokes distinct even when their points match.
                        // Appends to the list captured at construction, with a fixed width of 5.
                        onStrokesChanged(strokes + SketchStroke(UUID.randomUUID().toString(), finished, selectedColor.value.toArgb(), 5f))
                    }
                    draftPoints.value = emptyList()
                },
                onDragCancel = { draftPoints.value = emptyList() },
                onDrag = { change, _ -> draftPoints.value = draftPoints.value + toSketchPoint(change.position); change.consume() }
            )
        }
    }
}
