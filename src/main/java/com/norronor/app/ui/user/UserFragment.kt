/*
 * A user-centre screen that launches other screens from its tiles, shows the user's personal info
 * and order-state counts, and signs the user out on an unauthorized response. All LiveData
 * observers are attached in onCreate, and onResume then asks both models to reload. Results come
 * back through those observers and are handed to UserDelegate for display. A follow-state change
 * triggers the same personal-info reload. The fragment registers with the default EventBus in
 * onCreate and unregisters in onDestroy.
 */
package com.norronor.app.ui.user

import android.os.Message
import com.motuofans.app.R
import com.norronor.app.base.framework.BaseFragment
import com.norronor.app.model.AuthModel
import com.norronor.app.model.enums.ActionTabEnum
import com.norronor.app.model.enums.AttentionStateEnum
import com.norronor.app.model.observable.FollowStateChangeLiveData
import com.norronor.app.ui.message.MessageCenterActivity
import com.norronor.app.ui.serve.maintenance.record.MaintenanceRecordActivity
import com.norronor.app.ui.serve.rescue.record.RescueRecordActivity
import com.norronor.app.ui.serve.testdriver.record.TestDriverRecordActivity
import com.norronor.app.ui.tab.dialog.DevelopWaitingDialog
import com.norronor.app.ui.user.action.MyActionActivity
import com.norronor.app.ui.user.attention.AttentionActivity
import com.norronor.app.ui.user.calendar.CalendarActivity
import com.norronor.app.ui.user.car.CarListActivity
import com.norronor.app.ui.user.charts.ChartsActivity
import com.norronor.app.ui.user.collect.MyCollectActivity
import com.norronor.app.ui.user.login.SignInActivity
import com.norronor.app.ui.user.notes.MyNotesActivity
import com.norronor.app.ui.user.page.PersonPageActivity
import com.norronor.app.ui.user.setting.SettingActivity
import com.norronor.app.ui.vip.VipActivity
import com.norronor.category.api.responses.OrderStateCount
import com.norronor.category.model.OrderModel
import com.norronor.category.model.enums.OrderStateEnum
import com.norronor.category.ui.integral.CategoryIntegralActivity
import com.norronor.category.ui.integral.detail.IntegralActivity
import com.norronor.category.ui.order.OrderActivity
import library.common.framework.logic.ViewModelProviders
import org.greenrobot.eventbus.EventBus

class UserFragment : BaseFragment<UserDelegate>() {

    companion object{
        fun newInstance(): UserFragment {
            return UserFragment()
        }
    }

    /**
     * Built lazily on first use, which is the observer set up in onCreate; the onResume query and
     * the 401 logout then reuse the same instance.
     */
    private val authModel by lazy { ViewModelProviders.of(this, AuthModel::class.java) }

    /**
     * Lazy like authModel, so the order-count observer and the onResume query share one
     * OrderModel.
     */
    private val orderModel by lazy { ViewModelProviders.of(this, OrderModel::class.java) }

    override fun getDelegateClass(): Class<UserDelegate> {
        return UserDelegate::class.java
    }

    override fun onCreate() {
        super.onCreate()

        // Listeners only run on click. Each lambda calls requireActivity at that moment, which
        // throws if the fragment is no longer attached.
        setListeners()

        observePersonInfoLiveData()

        observeFollowSwitch()

        // Observers are attached here, before any query in onResume, so the first results are not
        // missed.
        observeOrderStateCountLiveData()

        // Paired with the unregister in onDestroy, which keeps the registration limited to the
        // fragment's create–destroy span.
        EventBus.getDefault().register(this)
    }

    private fun setListeners() {

        viewDelegate.setOnClickListener({
            MessageCenterActivity.start(requireActivity())
        }, R.id.ivMessage)

        viewDelegate.setOnClickListener({
            SettingActivity.start(requireActivity())
        }, R.id.ivSetting)

        viewDelegate.setOnClickListener({
            PersonPageActivity.start(requireActivity())
        }, R.id.tvPersonPage)

        viewDelegate.setOnClickListener({
            MaintenanceRecordActivity.start(requireActivity())
        }, R.id.tvWBRecord)

        viewDelegate.setOnClickListener({
            TestDriverRecordActivity.start(requireActivity())
        }, R.id.tvDriverRecord)

        viewDelegate.setOnClickListener({
            RescueRecordActivity.start(requireActivity())
        }, R.id.tvRouteHelp)

        viewDelegate.setOnClickListener({
            CalendarActivity.start(requireActivity())
        }, R.id.tvSignDay)

        viewDelegate.setOnClickListener({
            // Passes the integral count that the delegate reports at click time, so the detail
            // screen opens with the value from the most recent personal-info update.
            IntegralActivity.start(requireActivity(), viewDelegate.getIntegralCount())
        }, R.id.tvInteralDetail)

        viewDelegate.setOnClickListener({
            ChartsActivity.start(requireActivity())
        }, R.id.trRank)

        viewDelegate.setOnClickListener({
            // The road-book tile opens a placeholder dialog, not a screen. The trJyRecord entry
            // below does the same.
            DevelopWaitingDialog.show(requireActivity())
        }, R.id.llRoadBook)

        viewDelegate.setOnClickListener({
            MyNotesActivity.start(requireActivity())
        }, R.id.llNotes)

        viewDelegate.setOnClickListener({
            AttentionActivity.start(requireActivity(), AttentionStateEnum.MyConcern)
        }, R.id.llAttention)

        viewDelegate.setOnClickListener({
            CarListActivity.start(requireActivity())
        }, R.id.trMyCar)

        viewDelegate.setOnClickListener({
            MyActionActivity.start(requireActivity(), ActionTabEnum.MyJoinAction)
        }, R.id.tvMyAction)

        viewDelegate.setOnClickListener({
            MyCollectActivity.start(requireActivity())
        }, R.id.llCollect)

        viewDelegate.setOnClickListener({
            // A single listener covers both llOrderAll and tvOrderAll, and either one opens the
            // orders screen on the All tab.
            OrderActivity.start(requireActivity(), OrderStateEnum.All)
        }, R.id.llOrderAll, R.id.tvOrderAll)

        viewDelegate.setOnClickListener({
            OrderActivity.start(requireActivity(), OrderStateEnum.WaitDelivery)
        }, R.id.llWaitDelivery)

        viewDelegate.setOnClickListener({
            OrderActivity.start(requireActivity(), OrderStateEnum.WaitPay)
        }, R.id.llWaitPay)

        viewDelegate.setOnClickListener({
            OrderActivity.start(requireActivity(), OrderStateEnum.WaitReceive)
        }, R.id.llWaitReceive)

        viewDelegate.setOnClickListener({
            CategoryIntegralActivity.start(requireActivity())
        }, R.id.tvIntegralStore)

        viewDelegate.setOnClickListener({
            VipActivity.start(requireActivity())
        }, R.id.ivBuyVip)

        viewDelegate.setOnClickListener({
            DevelopWaitingDialog.show(requireActivity())
        }, R.id.trJyRecord)
    }

    override fun onResponse(msg: Message?) {

        // A null message is ignored. Any arg1 other than 401 also falls through with no action.
        msg?.let {

            // Unauthorized response: drop the session and go back to sign-in
            if (msg.arg1 == 401) {

                // The local session is cleared before the sign-in screen is shown.
                authModel.logout()

                SignInActivity.logout(requireActivity())
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Both counts are re-requested on every resume, for example after returning from an order
        // or profile screen.
        queryPersonInfo()

        queryOrderStateCount()
    }

    /**
     * Called from outside the fragment; it forwards the unread count straight to the delegate.
     */
    fun setUnReadMessageCount(count: Int) {
        viewDelegate.setUnReadMessageCount(count)
    }

    override fun onDestroy() {
        super.onDestroy()

        EventBus.getDefault().unregister(this)
    }

    private fun observePersonInfoLiveData() {
        observe(authModel.personInfoLiveData) {
            // Failed results are dropped, so whatever personal info was shown before stays on
            // screen.
            if (it.isSuccess()) {
                viewDelegate.setPersonInfo(it.data)
            }
        }
    }

    private fun observeOrderStateCountLiveData() {
        observe(orderModel.orderStateCountLiveData) {

            if (it.isSuccess()) {
                // The payload is cast to OrderStateCount before the delegate sets the per-state
                // order counts.
                viewDelegate.setOrderStateCount(it.data as OrderStateCount)
            }
        }
    }

    private fun queryPersonInfo() {
        // Returns nothing itself; the result arrives through personInfoLiveData, which is observed
        // in onCreate.
        authModel.personCenterInfo()
    }

    private fun queryOrderStateCount() {
        // Like queryPersonInfo, the result reaches the screen only through
        // orderStateCountLiveData.
        orderModel.orderStateCount()
    }

    private fun observeFollowSwitch() {
        // The emitted value is not read. Every emission simply requests fresh personal info.
        observe(FollowStateChangeLiveData) {
            queryPersonInfo()
        }
    }
}
