/*
 * Captures the selected-id set and the note list states as a callable with no arguments.
 */
package de.prilario.peplnoto

import android.content.Context
import androidx.compose.runtime.MutableState

class HardDeleteAction(
    private val selectedNoteIds: MutableState<Set<String>>,
    private val notes: MutableState<List<NoteCard>>,
    private val context: Context
) : () -> Unit {
    /**
     * Each call forwards the current states to peplNotoAppHardDeleteSelectedNotes.
     */
    override fun invoke() {
        peplNotoAppHardDeleteSelectedNotes(selectedNoteIds, notes, context)
    }
}
