/*
 * Hosts one ServeFragment under the title serve_other_title and passes every activity result on to
 * all attached fragments.
 */
package com.norronor.app.ui.serve.other

import android.content.Context
import android.content.Intent
import com.motuofans.app.R
import com.norronor.app.base.framework.BaseActivity
import com.norronor.app.base.framework.TitleOnlyDelegate
import com.norronor.app.ui.serve.ServeFragment

/**
 * The other services: the single-page serve screen (ServeFragment), with the user's vehicles, their
 * Wi-Fi and Bluetooth links and map. The screens it starts for a result from this activity (scan,
 * listener settings) answer here, so their results are handed on to it.
 */
class ServeOtherActivity : BaseActivity<TitleOnlyDelegate>() {
    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, ServeOtherActivity::class.java))
        }
    }

    override fun getDelegateClass() = TitleOnlyDelegate::class.java

    override fun onCreate() {
        viewDelegate.setTitle(getString(R.string.serve_other_title))
        // The delegate's content view gets the id frameLayout so that the fragment transaction
        // below can find it as its container.
        viewDelegate.content.id = com.norronor.amap.R.id.frameLayout
        // commitNow adds the fragment at once, so it exists before onCreate returns.
        supportFragmentManager.beginTransaction().add(com.norronor.amap.R.id.frameLayout, ServeFragment.newInstance()).commitNow()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every fragment gets every result, whatever it started, so each must check requestCode
        // itself.
        supportFragmentManager.fragments.forEach { it.onActivityResult(requestCode, resultCode, data) }
    }
}
