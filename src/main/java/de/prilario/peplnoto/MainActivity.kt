/*
 * Starts the app by making the PeplNotoApp composable the whole content of the activity.
 */
package de.prilario.peplnoto

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets content draw behind the system bars and runs before setContent builds the UI.
        enableEdgeToEdge()
        setContent {
            PeplNotoApp()
        }
    }
}
