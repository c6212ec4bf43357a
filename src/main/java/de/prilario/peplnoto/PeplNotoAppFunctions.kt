package de.prilario.peplnoto

import android.content.*
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.core.content.FileProvider
import org.json.*
import java.io.File
import java.lang.reflect.*
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

// Folders that gather notes by their flags, beside the folders that notes name.
const val ALL_NOTES = "Alle Notizen"
const val FAVORITES = "Favoriten"
const val ARCHIVE = "Archiv"
const val TRASH = "Papierkorb"

fun peplNotoAppPrefs(context: Context) = context.getSharedPreferences("peplnoto", 0)

fun peplNotoAppNow(): String = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))

// Sets a state and stores its value under key, so that the next start shows it again.
fun <T> peplNotoAppSave(context: Context, key: String, state: MutableState<T>, value: T) {
    state.value = value
    peplNotoAppPrefs(context).edit().putString(key, if (value is List<*>) toJson(value).toString() else "$value").apply()
}

fun peplNotoAppLoadNotes(context: Context) = notesFromJson(JSONArray(peplNotoAppPrefs(context).getString("notes", "[]")))

// Notes as JSON, in storage and backup: each field under its name. Text and numbers must be
// there; a missing flag, list or paper style reads as the model's default.
fun toJson(value: Any): Any = when (value) {
    is List<*> -> JSONArray(value.map { toJson(it!!) })
    is Enum<*> -> value.name
    is String, is Boolean, is Number -> value
    else -> JSONObject().apply {
        value.javaClass.declaredFields.filter { !Modifier.isStatic(it.modifiers) }.forEach { it.isAccessible = true; put(it.name, toJson(it.get(value)!!)) }
    }
}

fun fromJson(json: Any?, type: Type): Any = when {
    type is ParameterizedType -> (json as? JSONArray).let { list -> List(list?.length() ?: 0) { fromJson(list!![it], type.actualTypeArguments[0]) } }
    type == String::class.java -> json as String
    type == Boolean::class.java -> json == true
    type == Int::class.java -> (json as Number).toInt()
    type == Float::class.java -> (json as Number).toFloat()
    (type as Class<*>).isEnum -> type.enumConstants.firstOrNull { "$it" == json } ?: type.enumConstants[0]
    else -> type.constructors.minBy { it.parameterCount }.let { constructor ->
        constructor.newInstance(*constructor.parameters.map { fromJson((json as JSONObject).opt(it.name), it.parameterizedType) }.toTypedArray())
    }
}

fun notesFromJson(notes: JSONArray) = List(notes.length()) { fromJson(notes[it], NoteCard::class.java) as NoteCard }

// Writes all notes under a header to the folder that file_paths.xml shares, and offers the file.
fun peplNotoAppExportBackup(context: Context, notes: List<NoteCard>) {
    val file = File(context.cacheDir, "backups/peplnoto.json")
    file.parentFile!!.mkdirs()
    file.writeText(JSONObject().put("createdAt", peplNotoAppNow()).put("appVersion", BuildConfig.VERSION_NAME).put("noteCount", notes.size).put("notes", toJson(notes)).toString())
    val send = Intent(Intent.ACTION_SEND).setType("application/json").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    context.startActivity(Intent.createChooser(send.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "de.prilario.peplnoto.fileprovider", file)), null))
}

// Reads a backup, or a bare array of notes (the legacy format), merges its notes by id and says what came in.
fun peplNotoAppImportBackup(context: Context, notes: MutableState<List<NoteCard>>, uri: Uri) = try {
    val text = context.contentResolver.openInputStream(uri)!!.use { it.reader().readText() }
    val header = if (text.trim().startsWith("[")) null else JSONObject(text)
    val imported = notesFromJson(header?.getJSONArray("notes") ?: JSONArray(text))
    val backup = BackupImport(imported, header?.getString("createdAt"), header?.getString("appVersion"), header?.getInt("noteCount") ?: imported.size, header == null)
    peplNotoAppSave(context, "notes", notes, notes.value.filter { note -> backup.notes.none { it.id == note.id } } + backup.notes)
    "${backup.notes.size} Notizen importiert (Version ${backup.appVersion ?: "alt"}, ${backup.createdAt ?: "ohne Datum"})"
} catch (e: Exception) {
    "Keine gültige Sicherung"
}

// Deleted notes show only in the trash, archived ones only in the archive.
fun peplNotoAppFolderNotes(notes: List<NoteCard>, folder: String) = notes.filter {
    if (folder == TRASH || it.isDeleted) folder == TRASH && it.isDeleted
    else if (folder == ARCHIVE || it.isArchived) folder == ARCHIVE && it.isArchived
    else folder == ALL_NOTES || folder == FAVORITES && it.isFavorite || it.folder == folder
}

fun peplNotoAppChangeNote(notes: MutableState<List<NoteCard>>, context: Context, note: NoteCard) =
    peplNotoAppSave(context, "notes", notes, notes.value.filter { it.id != note.id } + note.copy(updatedAt = peplNotoAppNow()))

fun peplNotoAppDeleteNote(notes: MutableState<List<NoteCard>>, selectedFolder: MutableState<String>, activeNoteId: MutableState<String>, context: Context, isEditorOpen: MutableState<Boolean>, id: String) {
    peplNotoAppSave(context, "notes", notes, notes.value.map { if (it.id == id) it.copy(isDeleted = true) else it })
    if (activeNoteId.value == id) {
        peplNotoAppSave(context, "note", activeNoteId, "")
        isEditorOpen.value = false
    }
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
