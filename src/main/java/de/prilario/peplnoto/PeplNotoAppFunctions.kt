/*
 * Holds the state changes behind the app's actions: each reads the current MutableStates, builds a
 * new value and hands it to peplNotoAppSave, which sets the state and writes it to the "peplnoto"
 * shared preferences. Notes are kept as one JSON array under "notes"; folder, note id, sort and
 * view mode are kept as strings. The folder filter decides which cards each pseudo-folder and user
 * folder shows, and deletion uses it to fall back to all notes.
 */
package de.prilario.peplnoto

import android.content.Context
import androidx.compose.runtime.MutableState
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Date

const val ALL_NOTES = "Alle Notizen"
const val FAVORITES = "Favoriten"
const val ARCHIVE = "Archiv"
const val TRASH = "Papierkorb"

fun peplNotoAppPrefs(context: Context) = context.getSharedPreferences("peplnoto", Context.MODE_PRIVATE)

/**
 * A missing key yields an empty list.
 */
fun peplNotoAppLoadNotes(context: Context) = Gson().fromJson(peplNotoAppPrefs(context).getString("notes", "[]"), Array<NoteCard>::class.java).toList()

/**
 * The state is set before the write, and apply writes in the background, so the UI updates at
 * once.
 */
fun <T> peplNotoAppSave(context: Context, key: String, state: MutableState<T>, value: T) {
    state.value = value
    peplNotoAppPrefs(context).edit().putString(key, if (value is List<*>) Gson().toJson(value) else "$value").apply()
}

// Deleted notes show only in the trash, archived ones only in the archive.
fun peplNotoAppFolderNotes(notes: List<NoteCard>, folder: String) = notes.filter {
    // Trash and archive win over every other folder: an archived note in Haus shows only under
    // Archiv, and a deleted note only in the trash, even if also archived.
    if (folder == TRASH || it.isDeleted) folder == TRASH && it.isDeleted
    else if (folder == ARCHIVE || it.isArchived) folder == ARCHIVE && it.isArchived
    else folder == ALL_NOTES || folder == FAVORITES && it.isFavorite || it.folder == folder
}

/**
 * The changed card is removed by id and appended with a fresh timestamp, so it ends up last in the
 * stored list.
 */
fun peplNotoAppChangeNote(notes: MutableState<List<NoteCard>>, context: Context, note: NoteCard) =
    peplNotoAppSave(context, "notes", notes, notes.value.filter { it.id != note.id } + note.copy(updatedAt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())))

fun peplNotoAppDeleteNote(notes: MutableState<List<NoteCard>>, selectedFolder: MutableState<String>, activeNoteId: MutableState<String>, context: Context, isEditorOpen: MutableState<Boolean>, id: String) {
    peplNotoAppSave(context, "notes", notes, notes.value.map { if (it.id == id) it.copy(isDeleted = true) else it })
    if (activeNoteId.value == id) {
        peplNotoAppSave(context, "note", activeNoteId, "")
        isEditorOpen.value = false
    }
    // Deleting the only card of Privat leaves that folder empty, so the view returns to all notes.
    if (peplNotoAppFolderNotes(notes.value, selectedFolder.value).isEmpty()) peplNotoAppSave(context, "folder", selectedFolder, ALL_NOTES)
}

fun peplNotoAppHardDeleteSelectedNotes(selectedNoteIds: MutableState<Set<String>>, notes: MutableState<List<NoteCard>>, context: Context) {
    peplNotoAppSave(context, "notes", notes, notes.value.filter { it.id !in selectedNoteIds.value })
    selectedNoteIds.value = emptySet()
}

fun peplNotoAppSelectFolder(context: Context, selectedFolder: MutableState<String>, selectedNoteIds: MutableState<Set<String>>, folder: String) {
    peplNotoAppSave(context, "folder", selectedFolder, folder)
    selectedNoteIds.value = emptySet()
}

fun peplNotoAppSelectNote(context: Context, activeNoteId: MutableState<String>, isEditorOpen: MutableState<Boolean>, id: String) {
    peplNotoAppSave(context, "note", activeNoteId, id)
    isEditorOpen.value = true
}

fun peplNotoAppSelectSortMode(context: Context, sortMode: MutableState<NoteSortMode>, mode: NoteSortMode) = peplNotoAppSave(context, "sort", sortMode, mode)

fun peplNotoAppSelectViewMode(context: Context, viewMode: MutableState<NoteViewMode>, mode: NoteViewMode) = peplNotoAppSave(context, "view", viewMode, mode)
