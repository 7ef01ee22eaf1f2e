package com.drabelia.meetme

import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.drabelia.meetme.ui.actions.ActionsFragment
import com.drabelia.meetme.ui.all_users.AllUsersFragment
import com.drabelia.meetme.ui.likes.LikeFragment
import com.drabelia.meetme.ui.likes.ProfileFragment

/**
 * Shows one of the four screens at a time, switched by the buttons below it; opens on Actions.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        findViewById<Button>(R.id.buttonActions).setOnClickListener { show(ActionsFragment()) }
        findViewById<Button>(R.id.buttonUsers).setOnClickListener { show(AllUsersFragment()) }
        findViewById<Button>(R.id.buttonLikes).setOnClickListener { show(LikeFragment()) }
        findViewById<Button>(R.id.buttonProfile).setOnClickListener { show(ProfileFragment()) }

        if (savedInstanceState == null) {
            show(ActionsFragment())
        }
    }

    private fun show(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }

    /**
     * Tools asks for permissions through this activity, so their results go on to the fragments.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        for (fragment in supportFragmentManager.fragments) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }
}
