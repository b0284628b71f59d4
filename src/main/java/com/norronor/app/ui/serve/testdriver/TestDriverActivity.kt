/*
 * Shows the test-drive distributor list in a fragment, with a search box that filters the list, a
 * clear button, a back button and a link to subscription records. onCreate runs the base setup,
 * touches the lazy fragment so it is attached at once, and then wires the listeners. Each text
 * change goes to the fragment's search and sets whether the clear button is visible.
 */
package com.norronor.app.ui.serve.testdriver

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import com.motuofans.app.R
import com.norronor.app.base.framework.BaseActivity
import com.norronor.app.model.enums.DistributorTypeEnum
import com.norronor.app.ui.serve.distributor.DistributorListFragment
import com.norronor.app.ui.serve.testdriver.record.TestDriverRecordActivity

class TestDriverActivity : BaseActivity<TestDriverDelegate>() {
    companion object {
        @JvmStatic
        fun start(context: Context) {
            // Starts the activity with no extras.
            context.startActivity(Intent(context, TestDriverActivity::class.java))
        }
    }

    /**
     * The base class uses this type for viewDelegate, which is what makes viewBinding reachable in
     * the listeners.
     */
    override fun getDelegateClass(): Class<TestDriverDelegate> {
        return TestDriverDelegate::class.java
    }

    override fun onCreate() {
        super.onCreate()
        // This bare read forces the lazy initializer, so the list is added when the activity is
        // created rather than on the first keystroke.
        testDriverFragment
        setListeners()
    }

    /**
     * The add transaction runs inside the lazy initializer, once per activity instance, unless
     * the fragment manager restored the list (a recreated activity). The commit tolerates state
     * loss.
     */
    private val testDriverFragment: DistributorListFragment by lazy {
        // The lookup tag must match the tag passed to add below, or a restored fragment would be
        // missed and a second one added.
        supportFragmentManager.findFragmentByTag("DistributorListFragment") as DistributorListFragment?
            ?: DistributorListFragment
            .newInstance(DistributorTypeEnum.TestDrive)
            .apply {
                supportFragmentManager
                    .beginTransaction()
                    .add(com.norronor.amap.R.id.frameLayout, this, "DistributorListFragment")
                    .commitAllowingStateLoss()
            }
    }

    private fun setListeners() {
        viewDelegate.setOnClickListener({
            finish()
        }, com.norronor.amap.R.id.vBack)

        viewDelegate
            .viewBinding
            .etSearch
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                // Runs after every edit, including the reset from the clear button. It searches
                // with the full current text and hides the clear button once the box is empty.
                override fun afterTextChanged(s: Editable?) {
                    testDriverFragment
                        .search(s.toString())
                    viewDelegate
                        .viewBinding
                        .vClearSearch
                        .visibility =
                        if (TextUtils.isEmpty(s)) View.GONE else View.VISIBLE
                }
            })
        // Clearing goes through afterTextChanged, so the list is searched with "" and the button
        // hides itself.
        viewDelegate.setOnClickListener({
            viewDelegate
                .viewBinding
                .etSearch
                .setText("")
        }, com.norronor.amap.R.id.vClearSearch)
        // Opens the records screen on top of this one; this activity is not finished.
        viewDelegate.setOnClickListener({
            TestDriverRecordActivity
                .start(this)
        }, R.id.tvSubscribeRecord)
    }
}
