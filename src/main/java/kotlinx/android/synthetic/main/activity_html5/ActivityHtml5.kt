package kotlinx.android.synthetic.main.activity_html5

import android.app.Activity
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout

import com.eltaza.SchoenerFernsehen3.R
import com.google.android.material.navigation.NavigationView

/*
 * The view accessors of layout activity_html5 that the Kotlin Android Extensions plugin generated
 * (the plugin is gone since Kotlin 1.8). Each one looks its view up on the activity.
 */

val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)

val Activity.drawerLayout: DrawerLayout get() = findViewById(R.id.drawerLayout)

val Activity.navigation: NavigationView get() = findViewById(R.id.navigation)

val Activity.refreshButton: View get() = findViewById(R.id.refreshButton)

val Activity.loadingLogo: View get() = findViewById(R.id.loadingLogo)

val Activity.loadingOverlay: View get() = findViewById(R.id.loadingOverlay)
