/*
 * Forwards a note id, with the context, the active-note-id state and the editor-open flag, to
 * peplNotoAppSelectNote.
 */
package de.prilario.peplnoto

import android.content.Context
import androidx.compose.runtime.MutableState

class SelectNoteAction(private val context: Context, private val activeNoteId: MutableState<String>, private val isEditorOpen: MutableState<Boolean>) : (String) -> Unit {
    override fun invoke(id: String) {
        peplNotoAppSelectNote(context, activeNoteId, isEditorOpen, id)
    }
}
