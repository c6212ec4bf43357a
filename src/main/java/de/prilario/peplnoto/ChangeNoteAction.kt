/*
 * Binds the note list state and a context into a callable that forwards each changed note to
 * peplNotoAppChangeNote.
 */
package de.prilario.peplnoto

import android.content.Context
import androidx.compose.runtime.MutableState

class ChangeNoteAction(private val notes: MutableState<List<NoteCard>>, private val context: Context) : (NoteCard) -> Unit {
    override fun invoke(note: NoteCard) {
        peplNotoAppChangeNote(notes, context, note)
    }
}
