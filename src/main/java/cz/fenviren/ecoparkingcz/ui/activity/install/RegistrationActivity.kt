/*
 * Shows the registration screen with a toolbar whose up button, drawn as a cross, shuts the whole
 * app down, and a menu entry that opens the support dialog. The companion keeps the most recently
 * created instance so other code can reach it: onCreate stores it and onDestroy clears it.
 * licenceVerified runs after a licence check. It either continues to login, which it starts
 * through InstallActivity's stored context, or closes this screen.
 */
package cz.fenviren.ecoparkingcz.ui.activity.install

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import cz.fenviren.ecoparkingcz.R
import cz.fenviren.ecoparkingcz.core.utils.DialogsUtils
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils
import cz.fenviren.ecoparkingcz.ui.activity.LoginActivity

public class RegistrationActivity : AppCompatActivity() {

  companion object {
    private var context: Context? = null

    /**
     * Returns the stored instance; if none is stored, it first stores a newly constructed
     * RegistrationActivity.
     */
    fun getContext(): Context {
      if (context == null) {
        context = RegistrationActivity()
      }
      return context!!
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    context = this

    setContentView(R.layout.activity_registration_container)
    val myToolbar = findViewById<View>(R.id.toolbar) as Toolbar
    setSupportActionBar(myToolbar)
    supportActionBar?.let {
      it.setDefaultDisplayHomeAsUpEnabled(true)
      it.setDisplayHomeAsUpEnabled(true)
      it.setHomeButtonEnabled(true)
      it.setHomeAsUpIndicator(R.drawable.cross)
    }

  }

  override fun onDestroy() {
    // Clears the reference only if it still points here, so a newer instance created before this
    // one is destroyed keeps its entry.
    if (context === this) {
      context = null
    }
    super.onDestroy()
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    val inflater = menuInflater
    inflater.inflate(R.menu.menu_registration, menu)

    return true
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
      android.R.id.home -> {

        // Ends every activity in the task and then terminates the process itself.
        finishAffinity()
        android.os.Process.killProcess(android.os.Process.myPid())
        System.exit(0)

        true
      }
      R.id.action_settings -> {
        DialogsUtils.supportDialog(this, this)
        true
      }
      else -> false
    }
  }

  fun licenceVerified() {
      // Login opens when internet was seen within a year, or when the first-check flag is false.
      // Only when both fail does the user see the toast, and this screen then closes.
      if (PrefUtils.wasInternetInLessThanYear()) {
        val intent = Intent(InstallActivity.getContext() as InstallActivity, LoginActivity::class.java)
        InstallActivity.getContext().startActivity(intent)
      } else {
        if (PrefUtils.getFirstCheck()) {
          Toast.makeText(
            this,
            getString(R.string.licence_not_check_more_than_year),
            Toast.LENGTH_LONG
          ).show()
          finish()
        } else {

          val intent = Intent(InstallActivity.getContext() as InstallActivity, LoginActivity::class.java)
          InstallActivity.getContext().startActivity(intent)
        }

      }
  }

}
