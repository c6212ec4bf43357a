/*
 * Packages the note, folder, active-note and editor-open states with a context as a callable that
 * takes a note id.
 */
package de.prilario.peplnoto

import android.content.Context
import androidx.compose.runtime.MutableState

class DeleteNoteAction(private val notes: MutableState<List<NoteCard>>, private val selectedFolder: MutableState<String>, private val activeNoteId: MutableState<String>, private val context: Context, private val isEditorOpen: MutableState<Boolean>) : (String) -> Unit {
    /**
     * Passes all held states and the id straight to peplNotoAppDeleteNote and adds no logic of its
     * own.
     */
    override fun invoke(id: String) {
        peplNotoAppDeleteNote(notes, selectedFolder, activeNoteId, context, isEditorOpen, id)
    }
}
