/*
 * Drives the home screen by wiring click, search and pull-to-refresh handlers onto the views held
 * by HomeDelegate, and by sending the home index and banner requests through three lazily created
 * models. Results come back through observed live data, not return values, so the observers
 * registered in onCreate are what update the screen. Taps on the module grid are mapped through
 * HomeModuleEnum to a target activity. Follow-button taps in the second list go to
 * PersonCenterModel, while row follow states are refreshed from a shared observable. The host can
 * push an unread count through setUnReadMessageCount.
 */
package com.norronor.app.ui.home

import android.view.View

import com.motuofans.app.R
import com.norronor.amap.ui.team.FormTeamActivity
import com.norronor.amap.ui.team.create.FormTeamCreateActivity
import com.norronor.app.base.api.responses.BannerLocationEnum
import com.norronor.app.base.framework.BaseFragment
import com.norronor.app.base.model.CommonModel
import com.norronor.app.base.util.LocalStorage
import com.norronor.app.base.util.StringUtil
import com.norronor.app.base.webview.WebViewActivity
import com.norronor.app.common.Constants
import com.norronor.app.model.HomeModel
import com.norronor.app.model.PersonCenterModel
import com.norronor.app.model.enums.ActionTabEnum
import com.norronor.app.model.enums.HomeModuleEnum
import com.norronor.app.model.observable.FollowStateChangeLiveData
import com.norronor.app.model.observable.RecommendLiveData
import com.norronor.app.ui.home.search.HomeSearchActivity
import com.norronor.app.ui.message.MessageCenterActivity
import com.norronor.app.ui.serve.action.ActionActivity
import com.norronor.app.ui.serve.maintenance.MaintenanceActivity
import com.norronor.app.ui.serve.testdriver.TestDriverActivity
import com.norronor.app.ui.tab.dialog.DevelopWaitingDialog
import com.norronor.app.ui.user.calendar.CalendarActivity
import com.norronor.app.ui.user.page.PersonPageActivity
import com.norronor.category.ui.integral.CategoryIntegralActivity
import com.norronor.category.ui.integral.detail.IntegralActivity

import java.io.BufferedReader
import java.io.InputStreamReader

import library.common.App
import library.common.framework.logic.ViewModelProviders
import library.common.framework.ui.adapter.recyclerview.SimpleRecyclerClickListener

/**
 * Typed on HomeDelegate, so every viewDelegate access here reaches that delegate's binding,
 * adapters and helpers; getDelegateClass returns the same type.
 */
class HomeFragment : BaseFragment<HomeDelegate>() {

    /**
     * Each model is created on first access, not at construction; in onCreate that first access
     * happens inside the observe calls, before any request is sent.
     */
    private val homeModel: HomeModel by lazy { ViewModelProviders.of(this, HomeModel::class.java) }

    private val commonModel: CommonModel by lazy {
        ViewModelProviders.of(this, CommonModel::class.java)
    }
    private val personCenterModel: PersonCenterModel by lazy { ViewModelProviders.of(this, PersonCenterModel::class.java) }

    override fun getDelegateClass(): Class<HomeDelegate> {
        return HomeDelegate::class.java
    }

    /**
     * Listeners and adapter data are set up first, then the observers, and only then are the index
     * and banner requests sent, so the observers are already registered when the results arrive.
     */
    override fun onCreate() {
        super.onCreate()
        setScanListener()
        setListeners()
        setListListener()
        setSearchListener()
        setRefreshListener()

        initView()
        observeFollowSwitchLiveData()
        observeHomeIndexLiveData()
        observeBannerListLiveData()
        observeRecommendLiveData()
        homeIndex()
        queryBanner()
    }

    /**
     * Pull-to-refresh re-requests only the index, not the banners; the spinner is stopped in
     * observeHomeIndexLiveData.
     */
    private fun setRefreshListener() {
        viewDelegate.viewBinding.refreshLayout.setOnRefreshListener { homeIndex() }
    }

    private fun followSwitch(id: String) {
        personCenterModel.followSwitch(id)
    }

    private fun homeIndex() {
        homeModel.homeIndex()
    }

    private fun initView() {
        // The adapter gets the delegate's module list as its whole data source, so a full
        // notifyDataSetChanged is used rather than item-level updates.
        viewDelegate.homeModuleAdapter.dataSource = viewDelegate.homeModuleArrays
        viewDelegate.homeModuleAdapter.notifyDataSetChanged()
    }

    private fun observeBannerListLiveData() {
        // On failure nothing reaches the delegate and no message is shown.
        observe(commonModel.bannerListLiveData) { result ->
            if (result.isSuccess) viewDelegate.setBannerList(result.data)
        }
    }

    private fun observeFollowSwitchLiveData() {
        // Only failures are handled here, shown as a toast with the result message; a success
        // triggers nothing in this observer.
        observe(personCenterModel.followSwitchLiveData) { result ->
            if (!result.isSuccess) {
                viewDelegate.showToast(result.msg)
            }
        }
        // This observer listens to a shared object, so changes can come from other screens too.
        // Every row whose id matches is updated, not just the first.
        observe(FollowStateChangeLiveData) { data ->
            viewDelegate.moLvDaRenAdapter.dataSource?.let { list ->
                list.forEachIndexed { index, response ->
                    if (response.id == data.id) {
                        response.setFollowState(data.state)
                        viewDelegate.moLvDaRenAdapter.notifyItemChanged(index)
                    }
                }
            }
        }
    }

    private fun observeHomeIndexLiveData() {
        observe(homeModel.homeIndexLiveData) { result ->
            viewDelegate.viewBinding.refreshLayout.finishRefresh()
            // finishRefresh runs before this check for success and failure alike, so a failed
            // request still stops the refresh indicator; only a success replaces the content.
            if (result.isSuccess) {
                viewDelegate.setHomeIndex(result.data)
            }
        }
    }

    private fun observeRecommendLiveData() {
        // The emitted state is not read; any emission just makes the delegate rebuild its
        // recommend text.
        observe(RecommendLiveData) { state ->
            viewDelegate.updateRecommendText()
        }
    }

    private fun queryBanner() {
        // Requests banners for the home-page location only; the result arrives in
        // observeBannerListLiveData.
        commonModel.bannerList(BannerLocationEnum.HomePageBanner)
    }

    private var curPosition = 0

    private fun setListListener() {
        viewDelegate.viewBinding.rvModel.addOnItemTouchListener(object :
            SimpleRecyclerClickListener() {
            override fun onItemClick(view: View?, position: Int) {
                super.onItemClick(view, position)
                val item = viewDelegate.homeModuleAdapter.getItem(position)
                // The tapped item's code is converted by HomeModuleEnum.of, and each listed value
                // opens its own screen; any other value falls to the else branch, which shows
                // DevelopWaitingDialog.
                when (HomeModuleEnum.of(item.code)) {
                    HomeModuleEnum.IntegralRaffle -> {
                        CalendarActivity.start(requireActivity())
                    }
                    HomeModuleEnum.NearlyCarfriend -> {
                        // Constants.integralCount is read at tap time, so the value passed is
                        // whatever it holds at that moment.
                        IntegralActivity.start(requireActivity(),Constants.integralCount)
                    }
                    HomeModuleEnum.StoreAction -> {
                        CategoryIntegralActivity.start(requireActivity())
                    }
                    HomeModuleEnum.MoyouAction -> {
                        ActionActivity.start(requireActivity(), ActionTabEnum.RecommendAction)
                    }
                    HomeModuleEnum.JointGuarantee -> {
                        // Reads the whole bundled qglb.txt asset into one string on the calling
                        // (UI) thread, closing it, and passes it to the web view as rich content,
                        // not as a URL.
                        val input = App.getInstance().applicationContext.assets.open("qglb.txt")
                        val text = BufferedReader(InputStreamReader(input)).use { it.readText() }
                        WebViewActivity.startRichData(
                            requireActivity(),
                            getString(R.string.home_module_joint_guarantee), text
                        )
                    }
                    HomeModuleEnum.DeviceWB -> {
                        MaintenanceActivity.start(requireActivity())
                    }
                    HomeModuleEnum.DeviceTb -> {
                        TestDriverActivity.start(requireActivity())
                    }
                    HomeModuleEnum.GroupCreate -> {
                        // If StringUtil.isNullOrWhiteSpace reports the stored key_team_id as
                        // blank, FormTeamActivity opens; otherwise FormTeamCreateActivity receives
                        // that id, e.g. a stored "t1" is passed on as "t1".
                        val teamId = LocalStorage.getString("key_team_id")
                        if (!StringUtil.isNullOrWhiteSpace(teamId)) {
                            FormTeamCreateActivity.start(requireActivity(), teamId!!)
                        } else {
                            FormTeamActivity.start(requireActivity())
                        }
                    }
                    else -> DevelopWaitingDialog.show(requireActivity())
                }
            }
        })
        //摩旅达人
        viewDelegate.viewBinding.rvMoLvDaRen.addOnItemTouchListener(object :
            SimpleRecyclerClickListener() {
            // A tap on the row itself opens the person page for that row's id.
            override fun onItemClick(view: View?, position: Int) {
                super.onItemClick(view, position)
                val data = viewDelegate.moLvDaRenAdapter.getItem(position)
                PersonPageActivity.start(requireActivity(), data.id)
            }

            // Child-view taps are checked by view id; only btnState leads to an action, and taps
            // on other child views do nothing.
            override fun onItemChildClick(view: View, position: Int) {
                this@HomeFragment.curPosition = position
                val data = viewDelegate.moLvDaRenAdapter.getItem(position)
                when (view.id) {
                    R.id.btnState -> {
                        // Only sends the request; the row's button changes when
                        // FollowStateChangeLiveData emits, not directly here.
                        followSwitch(data.id)
                    }
                }
            }
        })
    }

    private fun setListeners() {
        // Only the message icon opens the message center; the clicked view passed to the lambda is
        // not used.
        viewDelegate.setOnClickListener({ view ->
            MessageCenterActivity.start(requireActivity())
        }, R.id.ivMessage)

        // Both "more" links share one handler and show the same waiting dialog.
        viewDelegate.setOnClickListener(
            { view ->
                DevelopWaitingDialog.show(requireActivity())
            },
            R.id.tvMoLvDaRenMore,
            R.id.tvMoLvChinaMore
        )
    }

    private fun setScanListener() {
    }


    private fun setSearchListener() {
        // The toolbar and header search areas both open the same search screen.
        viewDelegate.setOnClickListener(
            { view ->
                HomeSearchActivity.start(requireActivity())
            },
            R.id.llToobarSearch,
            R.id.llHeaderSearch
        )
    }

    /**
     * Passes the count through unchanged, with no range check here, so values such as 0 reach the
     * delegate as given.
     */
    fun setUnReadMessageCount(count: Int) {
        viewDelegate.setUnReadMessageCount(count)
    }

    companion object {
        /**
         * Takes no arguments, so the fragment is created without any arguments bundle.
         */
        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }
}
