/*
 * Adapts peplNotoAppSelectViewMode into a (NoteViewMode) -> Unit callback bound to a context and a
 * view-mode state.
 */
package de.prilario.peplnoto

import android.content.Context
import androidx.compose.runtime.MutableState

class SelectViewModeAction(
    private val context: Context,
    private val viewMode: MutableState<NoteViewMode>
) : (NoteViewMode) -> Unit {
    override fun invoke(mode: NoteViewMode) {
        peplNotoAppSelectViewMode(context, viewMode, mode)
    }
}
