/*
 * Turns a folder name into a call to peplNotoAppSelectFolder, carrying the context, the
 * selected-folder state and the selected-note-id set.
 */
package de.prilario.peplnoto

import android.content.Context
import androidx.compose.runtime.MutableState

class SelectFolderAction(
    private val context: Context,
    private val selectedFolder: MutableState<String>,
    private val selectedNoteIds: MutableState<Set<String>>
) : (String) -> Unit {
    override fun invoke(folder: String) {
        peplNotoAppSelectFolder(context, selectedFolder, selectedNoteIds, folder)
    }
}
