package de.prilario.peplnoto

import android.app.Activity
import android.content.Intent
import android.graphics.*
import android.net.Uri
import android.view.*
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
    val notes = listOf(
        NoteCard("1", "Alpha", "", "2026-01-02", "Privat", sketchStrokes = listOf(SketchStroke("s", listOf(SketchPoint(1f, 2f)), 5, 5f))),
        NoteCard("2", "Beta", "", "2026-01-03", "Arbeit", true, pages = listOf(NotePage("p", "", PaperStyle.Grid, true, listOf(CheckItem("c", "", true)), emptyList(), listOf(PageImage("i", "AA"))))),
        NoteCard("3", "Gamma", "", "2026-01-01", "Haus", isPinned = true),
        NoteCard("4", "Alt", "", "2026-01-01", "Haus", isArchived = true),
        NoteCard("5", "Weg", "", "2026-01-01", "Haus", isDeleted = true),
        NoteCard("6", "Müll", "", "2026-01-01", "Haus", isDeleted = true)
    )
    lateinit var activity: MainActivity
    val root get() = (activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(0) as RootForTest
    val saved get() = peplNotoAppLoadNotes(activity)

    @Before
    fun launch() {
        if (!::activity.isInitialized) peplNotoAppPrefs(RuntimeEnvironment.getApplication()).edit().putString("notes", Gson().toJson(notes)).commit()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
    }

    fun idle() {
        shadowOf(activity.mainLooper).idle()
        root.measureAndLayoutForTest()
        shadowOf(activity.mainLooper).idle()
    }

    fun nodes() = root.semanticsOwner.getAllSemanticsNodes(true)
    fun texts() = nodes().map { it.config.getOrElse(SemanticsProperties.Text) { emptyList() }.joinToString() }
    fun node(text: String) = nodes()[texts().indexOfFirst { it.startsWith(text) }]

    fun click(vararg labels: String) = labels.forEach {
        node(it).config[SemanticsActions.OnClick].action!!()
        idle()
    }

    // Clicks, starts anew and expects these titles in the list.
    fun check(titles: String, vararg labels: String) {
        click(*labels)
        launch()
        assertEquals(titles, texts().filter { " 20" in it }.joinToString { it.substringBefore("\n") })
    }

    // Down, moves and up on the sketch canvas below the colour chips.
    fun drag(step: Float) = listOf(0, 2, 2, 1).forEachIndexed { i, action ->
        (root as View).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 9 + step * i, node("Blau").boundsInRoot.bottom + 9 + step * i, 0))
        idle()
    }

    // Also the app's start (README): writes target/peplnoto.png and prints the texts on screen.
    @Test
    fun start() {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/peplnoto.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println(texts().joinToString("\n"))
        check("📌 Gamma, Beta, Alpha")
    }

    @Test
    fun newNote() = check("📌 Gamma, ", "Haus", "+ Neue Notiz", "Zurück")

    @Test
    fun openNote() {
        check("📌 Gamma, Beta, Alpha", "Alpha", "Zurück")
        assertEquals("1", peplNotoAppPrefs(activity).getString("note", ""))
    }

    @Test
    fun editNote() {
        click("Alpha")
        nodes().first { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action!!(AnnotatedString("Markt"))
        idle()
        click("Angeheftet", "Linien", "+ Punkt", "○")
        assertEquals(PaperStyle.Lined to true, saved[5].run { paperStyle to checkItems[0].checked })
        check("📌 Markt, 📌 Gamma, Beta", "Zurück")
    }

    @Test
    fun sketch() {
        click("📌 Gamma")
        drag(20f)
        click("Zeichnen", "Rot")
        drag(0f)
        assertEquals(notes, saved)
        drag(20f)
        assertEquals(Color.RED to 3, saved[5].sketchStrokes[0].run { colorArgb to points.size })
    }

    @Test
    fun deleteNote() = check("📌 Gamma, Beta", "Privat", "Alpha", "Löschen")

    @Test
    fun hardDeleteInTrash() = check("Müll", "Papierkorb", "Weg", "Müll", "Müll", "Endgültig löschen")

    @Test
    fun folders() {
        assertTrue(texts().containsAll(listOf("Alle Notizen (3)", "Haus (1)", "Favoriten (1)", "Archiv (1)", "Papierkorb (2)")))
        check("Alt", "Archiv")
    }

    @Test
    fun sortModes() {
        check("📌 Gamma, Alpha, Beta", "Titel")
        check("📌 Gamma, Beta, Alpha", "Kategorie")
    }

    @Test
    fun viewModes() {
        click("Klein")
        val small = node("Beta").boundsInRoot
        click("Gross")
        launch()
        assertTrue(small.width < node("Beta").boundsInRoot.width && node("Beta").boundsInRoot.top == node("📌").boundsInRoot.top)
    }

    @Test
    fun backup() {
        click("Export")
        val uri = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        val file = File.createTempFile("backup", "")
        val legacy = Gson().toJson(listOf(notes[1].copy(title = "Neu")))
        for ((text, message) in listOf(legacy to "1 Notizen importiert (Version alt", "kein Backup" to "Keine", activity.contentResolver.openInputStream(uri)!!.reader().readText() to "6 Notizen importiert (Version 1.16, 20")) {
            file.writeText(text)
            click("Import")
            shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            idle()
            assertTrue(texts().any { it.startsWith(message) })
        }
        assertEquals(notes.toSet(), saved.toSet())
    }
}
