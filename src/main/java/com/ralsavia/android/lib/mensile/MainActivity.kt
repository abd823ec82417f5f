/*
 * Hosts MenuAccountFragment as the activity's content view.
 */
package com.ralsavia.android.lib.mensile

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.ralsavia.paperlitsp.presentation.view.fragment.menuaccount.MenuAccountFragment

class MainActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(android.R.id.content, MenuAccountFragment.create()).commit()
        }
    }
}
