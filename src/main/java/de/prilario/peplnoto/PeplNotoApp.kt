/*
 * Draws the whole note app as one composable with two screens: a folder and card list, and an
 * editor for the active note. All UI state lives in remembered MutableStates, filled from the
 * shared preferences and the stored note list on first composition. Clicks go through action
 * objects built over these states, and edits send whole changed copies of the card to changeNote,
 * so the next recomposition draws from the new list. The editor shows only while isEditorOpen is
 * set and the active id matches a stored note.
 */
package de.prilario.peplnoto

import androidx.compose.foundation.*
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.text.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.*
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.*
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import java.util.UUID

// The shared control: a chip in its colour while on, grey while off.
@Composable
fun PeplChip(text: String, on: Boolean = false, color: Color = Color.Cyan, modifier: Modifier = Modifier, onClick: () -> Unit) =
    BasicText(text, modifier.padding(2.dp).background(if (on) color else Color.LightGray).clickable(onClick = onClick).padding(8.dp))

/**
 * The initializer runs only on first composition, so preferences are read once and later
 * recompositions keep the same state.
 */
@Composable
fun <T> rememberState(value: () -> T) = remember { mutableStateOf(value()) }

@Composable
fun PeplNotoApp() {
    val context = LocalContext.current
    val prefs = peplNotoAppPrefs(context)
    val notes = rememberState { peplNotoAppLoadNotes(context) }
    val selectedFolder = rememberState { prefs.getString("folder", ALL_NOTES)!! }
    val activeNoteId = rememberState { prefs.getString("note", "")!! }
    val isEditorOpen = rememberState { false }
    val selectedNoteIds = rememberState { emptySet<String>() }
    // Modes are stored as strings and rebuilt with valueOf, so a stored string that is not a
    // constant name throws here.
    val sortMode = rememberState { NoteSortMode.valueOf(prefs.getString("sort", "Updated")!!) }
    val viewMode = rememberState { NoteViewMode.valueOf(prefs.getString("view", "List")!!) }
    val isDrawing = rememberState { false }
    val selectedColor = rememberState { Color.Gray }
    val draftPoints = rememberState { emptyList<SketchPoint>() }
    val selectNote = SelectNoteAction(context, activeNoteId, isEditorOpen)
    val changeNote = ChangeNoteAction(notes, context)
    // Looked up on every recomposition; when the saved id is empty or gone from the list, note is
    // null and the list screen shows even if isEditorOpen is set.
    val note = notes.value.find { it.id == activeNoteId.value }
    Column(Modifier.safeDrawingPadding().verticalScroll(rememberScrollState())) {
        // Inside with(note), bare fields and copy refer to the active card, so each chip sends a
        // changed copy of the whole card.
        if (isEditorOpen.value && note != null) with(note) {
            FlowRow {
                PeplChip("Zurück") { isEditorOpen.value = false }
                PeplChip("Löschen") { DeleteNoteAction(notes, selectedFolder, activeNoteId, context, isEditorOpen)(id) }
                PeplChip("Favorit", isFavorite) { changeNote(copy(isFavorite = !isFavorite)) }
                PeplChip("Angeheftet", isPinned) { changeNote(copy(isPinned = !isPinned)) }
                PeplChip("Archiviert", isArchived) { changeNote(copy(isArchived = !isArchived)) }
                PaperStyle.entries.forEach { PeplChip(it.label, it == paperStyle, Color.Gray) { changeNote(copy(paperStyle = it)) } }
                PeplChip("+ Punkt") { changeNote(copy(isChecklist = true, checkItems = checkItems + CheckItem(UUID.randomUUID().toString(), "", false))) }
                PeplChip("Zeichnen", isDrawing.value) { isDrawing.value = !isDrawing.value }
                mapOf("Grau" to Color.Gray, "Rot" to Color.Red, "Blau" to Color(0xFF4488FF)).forEach { (name, color) -> PeplChip(name, selectedColor.value == color, color) { selectedColor.value = color } }
            }
            // Built anew with the note, as the handler adds to the strokes it was given.
            val handler = remember(note, isDrawing.value) { SketchCanvasPointerHandler(isDrawing, draftPoints, { changeNote(copy(sketchStrokes = it)) }, sketchStrokes, selectedColor) }
            // Pointer input restarts when the note, the drawing toggle or the handler changes, so
            // gestures reach the current handler.
            Canvas(Modifier.fillMaxWidth().height(200.dp).border(1.dp, Color.Gray).pointerInput(note, isDrawing.value, handler)) {
                // Each stroke is drawn as segments between consecutive points, so a one-point
                // stroke draws nothing.
                sketchStrokes.forEach { stroke ->
                    stroke.points.zipWithNext { a, b -> drawLine(Color(stroke.colorArgb), Offset(a.x, a.y), Offset(b.x, b.y), stroke.width) }
                }
            }
            val field = Modifier.fillMaxWidth().border(1.dp, Color.Gray).padding(8.dp)
            BasicTextField(title, { changeNote(copy(title = it)) }, field)
            BasicTextField(folder, { changeNote(copy(folder = it)) }, field)
            // Lined paper has a line every 24 dp across, grid paper also down.
            BasicTextField(body, { changeNote(copy(body = it)) }, field.height(120.dp).clipToBounds().drawBehind {
                // Forty steps reach 960 dp, but in the 120 dp tall field only horizontal lines up
                // to 120 dp survive the clip; i starts at 1, so no line sits on the top or left
                // edge.
                for (i in 1..40) {
                    val at = i * 24.dp.toPx()
                    if (paperStyle != PaperStyle.Plain) drawLine(Color.Gray, Offset(0f, at), Offset(size.width, at))
                    if (paperStyle == PaperStyle.Grid) drawLine(Color.Gray, Offset(at, 0f), Offset(at, size.height))
                }
            })
            // Each row replaces its item by id, so items with equal text stay apart.
            if (isChecklist) checkItems.forEach { item ->
                fun change(changed: CheckItem) = changeNote(copy(checkItems = checkItems.map { if (it.id == item.id) changed else it }))
                Row {
                    PeplChip(if (item.checked) "✔" else "○", item.checked) { change(item.copy(checked = !item.checked)) }
                    BasicTextField(item.text, { change(item.copy(text = it)) }, field)
                }
            }
            // Ends the Column content, so the list screen is not drawn while editing.
            return@Column
        }
        // Folder chips come only from notes neither deleted nor archived, and an empty folder name
        // adds none.
        val noteFolders = peplNotoAppFolderNotes(notes.value, ALL_NOTES).map { it.folder }.toSet() - ""
        FlowRow {
            PeplChip("+ Neue Notiz") {
                val id = UUID.randomUUID().toString()
                // The new note joins the selected folder only if it is a user folder; from All,
                // Favorites, Archive or Trash it gets an empty folder.
                changeNote(NoteCard(id, "", "", "", if (selectedFolder.value in noteFolders) selectedFolder.value else ""))
                selectNote(id)
            }
            (listOf(ALL_NOTES) + noteFolders + listOf(FAVORITES, ARCHIVE, TRASH)).forEachIndexed { i, name ->
                val folder = FolderItem(name, peplNotoAppFolderNotes(notes.value, name).size, Color.hsv(i * 67f % 360, 0.4f, 1f))
                PeplChip("${folder.name} (${folder.count})", name == selectedFolder.value, folder.color) { SelectFolderAction(context, selectedFolder, selectedNoteIds)(name) }
            }
            NoteSortMode.entries.forEach { PeplChip(it.label, it == sortMode.value) { SelectSortModeAction(context, sortMode)(it) } }
            NoteViewMode.entries.forEach { PeplChip(it.label, it == viewMode.value, Color.Gray) { SelectViewModeAction(context, viewMode)(it) } }
            // The selection fills only by clicks in the trash and clears on folder change, so this
            // chip appears only there.
            if (selectedNoteIds.value.isNotEmpty()) PeplChip("Endgültig löschen", true, Color.Red, onClick = HardDeleteAction(selectedNoteIds, notes, context))
        }
        val order = when (sortMode.value) {
            NoteSortMode.Updated -> compareByDescending<NoteCard> { it.updatedAt }
            NoteSortMode.Title -> compareBy { it.title }
            NoteSortMode.Category -> compareBy { it.folder }
        }
        FlowRow {
            // Pinned cards come first, as false orders before true, then the chosen mode decides.
            peplNotoAppFolderNotes(notes.value, selectedFolder.value).sortedWith(compareBy<NoteCard> { !it.isPinned }.then(order)).forEach { card ->
                val selected = card.id in selectedNoteIds.value
                // The width fraction is indexed by the mode's ordinal, so the list needs an entry
                // per constant in declaration order; List gets flat 6:1 rows, the others square
                // tiles.
                val size = Modifier.fillMaxWidth(listOf(1f, 0.25f, 0.33f, 0.5f)[viewMode.value.ordinal]).aspectRatio(if (viewMode.value == NoteViewMode.List) 6f else 1f)
                PeplChip((if (card.isPinned) "📌 " else "") + "${card.title}\n${card.folder} ${card.updatedAt}", !selected, Color.Yellow, size) {
                    // Outside the trash a click opens the card; in the trash it toggles the card's
                    // mark for hard deletion.
                    if (selectedFolder.value != TRASH) selectNote(card.id)
                    else selectedNoteIds.value = if (selected) selectedNoteIds.value - card.id else selectedNoteIds.value + card.id
                }
            }
        }
    }
}
