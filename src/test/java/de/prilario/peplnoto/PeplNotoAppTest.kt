package de.prilario.peplnoto

import android.app.Activity
import android.content.Intent
import android.graphics.*
import android.net.Uri
import android.view.*
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.*
import androidx.compose.ui.text.AnnotatedString
import com.google.gson.Gson
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import java.io.File

// Starts MainActivity on these notes and uses it through its semantics tree and touch events.
@RunWith(RobolectricTestRunner::class)
class PeplNotoAppTest {
    val page = NotePage("p", "", PaperStyle.Grid, true, listOf(CheckItem("c", "", true)), emptyList(), listOf(PageImage("i", "AAAA")))
    val notes = listOf(
        NoteCard("1", "Alpha", "", "2026-01-02", "Privat"),
        NoteCard("2", "Beta", "", "2026-01-03", "Arbeit", isFavorite = true),
        NoteCard("3", "Gamma", "", "2026-01-01", "Haus"),
        NoteCard("4", "Zeta", "", "2026-01-00", "Zoo", isPinned = true, sketchStrokes = listOf(SketchStroke("s", listOf(SketchPoint(1f, 2.5f)), 5, 5f)), pages = listOf(page)),
        NoteCard("5", "Alt", "", "2026-01-01", "Haus", isArchived = true),
        NoteCard("6", "Weg", "", "2026-01-01", "Haus", isDeleted = true),
        NoteCard("7", "Müll", "", "2026-01-01", "Haus", isDeleted = true)
    )
    lateinit var activity: MainActivity
    val context get() = RuntimeEnvironment.getApplication()
    val root get() = (activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(0) as RootForTest

    fun saved() = peplNotoAppLoadNotes(context)

    @Before
    fun launch() {
        if (!::activity.isInitialized) peplNotoAppSave(context, "notes", mutableStateOf(notes), notes)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
    }

    fun idle() {
        shadowOf(activity.mainLooper).idle()
        root.measureAndLayoutForTest()
        shadowOf(activity.mainLooper).idle()
    }

    fun nodes(node: SemanticsNode = root.semanticsOwner.rootSemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { nodes(it) }
    fun texts() = nodes().map { it.config.getOrElse(SemanticsProperties.Text) { emptyList() }.joinToString() }
    fun node(text: String) = nodes()[texts().indexOfFirst { it.startsWith(text) }]
    fun bounds(text: String) = node(text).boundsInRoot

    // The titles of the notes shown, in order.
    fun titles() = texts().filter { " 20" in it }.joinToString(" ") { it.removePrefix("📌 ").substringBefore("\n") }

    fun click(vararg labels: String) = labels.forEach {
        node(it).config[SemanticsActions.OnClick].action!!()
        idle()
    }

    fun type(field: Int, text: String) {
        nodes().filter { SemanticsActions.SetText in it.config }[field].config[SemanticsActions.SetText].action!!(AnnotatedString(text))
        idle()
    }

    // Down, moves by step each way and up, on the sketch canvas below the colour chips.
    fun drag(step: Float) = listOf(0, 2, 2, 1).forEachIndexed { i, action ->
        (root as View).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 9 + step * i, bounds("Blau").bottom + 9 + step * i, 0))
        idle()
    }

    fun import(text: String) {
        val file = File.createTempFile("backup", "")
        file.writeText(text)
        click("Import")
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        idle()
    }

    // Also the app's start (see README): it writes target/peplnoto.png and prints the texts on screen.
    @Test
    fun start() {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/peplnoto.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println(texts().filter { it != "" }.joinToString("\n"))
        launch()
        assertEquals("Zeta Beta Alpha Gamma", titles())
    }

    @Test
    fun newNote() {
        click("Haus", "+ Neue Notiz", "Zurück")
        val created = saved().last()
        assertEquals(NoteCard(created.id, "", "", created.updatedAt, "Haus"), created)
        assertEquals(" Gamma", titles())
    }

    @Test
    fun openNote() {
        click("Alpha", "Zurück")
        assertEquals("1", peplNotoAppPrefs(context).getString("note", ""))
    }

    @Test
    fun editNote() {
        click("Gamma")
        listOf("Markt", "Privat", "Milch").forEachIndexed { field, text -> type(field, text) }
        click("Favorit", "Angeheftet", "Linien", "+ Punkt", "○", "Zurück")
        val edited = saved().last()
        val checkItems = listOf(CheckItem(edited.checkItems[0].id, "", true))
        assertEquals(NoteCard("3", "Markt", "Milch", edited.updatedAt, "Privat", true, false, true, false, PaperStyle.Lined, true, checkItems), edited)
        assertTrue(edited.updatedAt > "2026-12" && titles().startsWith("Markt Zeta"))
    }

    @Test
    fun sketchOnlyByDragWhileDrawing() {
        click("Alpha")
        drag(20f)
        click("Zeichnen", "Rot")
        drag(0f)
        assertEquals(notes, saved())
        drag(20f)
        assertEquals(Color.RED to 3, saved().last().sketchStrokes.single().run { colorArgb to points.size })
    }

    @Test
    fun deleteNote() {
        click("Haus", "Gamma", "Löschen")
        launch()
        assertTrue(saved()[2].isDeleted && titles() == "Zeta Beta Alpha")
    }

    @Test
    fun hardDeleteSelectedTrash() {
        click("Papierkorb", "Weg", "Müll", "Müll", "Endgültig löschen")
        assertEquals(notes - notes[5], saved())
        assertFalse("Endgültig löschen" in texts())
    }

    @Test
    fun folders() {
        assertTrue(texts().containsAll(listOf("Alle Notizen (4)", "Privat (1)", "Haus (1)", "Favoriten (1)", "Archiv (1)", "Papierkorb (2)")))
        listOf("Haus" to "Gamma", "Favoriten" to "Beta", "Archiv" to "Alt", "Papierkorb" to "Weg Müll").forEach { (folder, shown) ->
            click(folder)
            launch()
            assertEquals(shown, titles())
        }
    }

    @Test
    fun sortModes() {
        click("Titel")
        assertEquals("Zeta Alpha Beta Gamma", titles())
        click("Kategorie")
        launch()
        assertEquals("Zeta Beta Gamma Alpha", titles())
    }

    @Test
    fun viewModes() {
        val list = bounds("Alpha")
        click("Klein")
        val small = bounds("Alpha")
        click("Gross")
        launch()
        assertTrue(small.width < bounds("Alpha").width && bounds("Alpha").width < list.width && bounds("Alpha").top == bounds("Gamma").top)
    }

    @Test
    fun backupExportImportAndLegacy() {
        click("Export")
        val uri = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        val backup = context.contentResolver.openInputStream(uri)!!.reader().readText()
        import(Gson().toJson(listOf(NoteCard("1", "Neu", "", "2020", ""))))
        assertTrue("1 Notizen importiert (Version alt, ohne Datum)" in texts())
        assertEquals(NoteCard("1", "Neu", "", "2020", ""), saved().last())
        import("kein Backup")
        assertTrue("Keine gültige Sicherung" in texts())
        import(backup)
        assertTrue(texts().any { it.startsWith("7 Notizen importiert (Version 1.16, 20") })
        assertEquals(notes.toSet(), saved().toSet())
    }
}
