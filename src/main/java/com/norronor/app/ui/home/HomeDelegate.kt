/*
 * Drives the home screen's scrolling header, its banners, its horizontal lists and its four note
 * tabs. The app bar's offset listener stores the offset in a field and calls fitTitle, which turns
 * that offset into alpha values for the title bar, tab strip and search box. setHomeIndex splits
 * one response across the head banner, the two horizontal lists and the rounded banner, hiding any
 * section whose list is null or empty. The lazy adapters and banner facades wire their
 * RecyclerView or banner view on first access only, so each divider and lifecycle observer is
 * added once.
 */
package com.norronor.app.ui.home

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.fondesa.recyclerviewdivider.RecyclerViewDivider
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import com.motuofans.app.R
import com.youth.banner.config.IndicatorConfig
import com.youth.banner.indicator.RectangleIndicator
import com.yummo.app.databinding.HomeFragmentBinding
import com.norronor.app.api.responses.CustomerResponse
import com.norronor.app.api.responses.HomeDataResponse
import com.norronor.app.api.responses.HomeGroups
import com.norronor.app.api.responses.HomeModuleInfo
import com.norronor.app.api.responses.HomeMoods
import com.norronor.app.base.api.responses.Banner
import com.norronor.app.base.banner.BannerAdapter
import com.norronor.app.base.banner.BannerFacade
import com.norronor.app.base.framework.NoTitleBarDelegate
import com.norronor.app.base.tab.TabAdapter
import com.norronor.app.base.util.ColorUtils
import com.norronor.app.base.util.ResUtils
import com.norronor.app.model.enums.HomeModuleEnum
import com.norronor.app.model.enums.NoteTypeEnum
import com.norronor.app.model.observable.MoLvDaRensLiveData
import com.norronor.app.model.observable.RecommendLiveData
import com.norronor.app.ui.home.notes.HomeNotesFragment

import kotlin.math.abs

/**
 * Screen logic for HomeFragment; every getFragment<HomeFragment>() call assumes it is attached to
 * that fragment, and the !! uses throw otherwise.
 */
class HomeDelegate : NoTitleBarDelegate() {

    //region Variables

    val viewBinding: HomeFragmentBinding by lazy { bindingView<HomeFragmentBinding>() }
    /**
     * Builds the module grid's items in enum declaration order and drops MolvRouteBook, MolvMap
     * and GroupCreate, so the grid shows every other HomeModuleEnum value.
     */
    val homeModuleArrays: ArrayList<HomeModuleInfo> by lazy {
        arrayListOf<HomeModuleInfo>().apply {
            HomeModuleEnum.values().forEach {

                if (it != HomeModuleEnum.MolvRouteBook
                    && it != HomeModuleEnum.MolvMap
                    && it != HomeModuleEnum.GroupCreate
                ) {
                    add(HomeModuleInfo(it.state, getString(it.descRes), it.icon))
                }

            }
        }
    }
    val bannerArrays: ArrayList<Banner> by lazy {
        arrayListOf(
                Banner("https://preview.qiantucdn.com/ing/57/21/49/60358PICqwacIHxFYMCKH_PIC2018.jpg!w1024_new_small_1", "0", "0", ""),
                Banner("https://preview.qiantucdn.com/meijing/21/03/45/67K58PICYrcWFXTwareCu_PIC2018.jpg!w1024_new_small_1", "0", "0", ""),
                Banner("https://preview.qiantucdn.com/paixin/49/82/15/36g58PIC6tMIP58PICme9MAss_PIC2018.jpg!w1024_new_small_1", "0", "0", ""))
    }

    val moLvChinaArrays: ArrayList<String> by lazy { arrayListOf("", "", "") }

    /**
     * The first access also sets a four-column grid and a 15dp divider with no divider after the
     * last item; later accesses only return the same adapter.
     */
    val homeModuleAdapter by lazy {
        HomeModuleAdapter(activity).also {
            viewBinding.rvModel.layoutManager = GridLayoutManager(activity, 4)
            viewBinding.rvModel.adapter = it

            RecyclerViewDivider.with(activity).apply {
                size(resources.getDimensionPixelSize(R.dimen.dp_15))
                hideLastDivider()
            }.build().addTo(viewBinding.rvModel)
        }
    }

    /**
     * The first access makes the list scroll horizontally with 8dp gaps, so setMoLvDaRenData gets
     * a ready list the first time it fills it.
     */
    val moLvDaRenAdapter by lazy {
        MoLvDaRenAdapter(activity).also {
            viewBinding.rvMoLvDaRen.layoutManager = LinearLayoutManager(activity).apply { orientation = LinearLayoutManager.HORIZONTAL }
            viewBinding.rvMoLvDaRen.adapter = it

            RecyclerViewDivider.with(activity).apply {
                size(resources.getDimensionPixelSize(R.dimen.dp_8))
                hideLastDivider()
            }.build().addTo(viewBinding.rvMoLvDaRen)
        }
    }

    /**
     * Set up the same way as moLvDaRenAdapter, for the list that setMoLvChinaData fills.
     */
    val moLvChinaAdapter by lazy {
        MoLvChinaAdapter(activity).also {
            viewBinding.rvMoLvChina.layoutManager = LinearLayoutManager(activity).apply { orientation = LinearLayoutManager.HORIZONTAL }
            viewBinding.rvMoLvChina.adapter = it

            RecyclerViewDivider.with(activity).apply {
                size(resources.getDimensionPixelSize(R.dimen.dp_8))
                hideLastDivider()
            }.build().addTo(viewBinding.rvMoLvChina)
        }
    }

    /** 顶部Banner */
    private val headBannerFacade: BannerFacade by lazy {
        // The head banner drives the mood title and description, so each page change copies that
        // page's title and desc into the header text.
        BannerFacade(viewBinding.headBanner, BannerAdapter(activity)).apply {

            pageListener = { this@HomeDelegate.setMoodInfo(it) }

            // Registers the facade with the fragment lifecycle; if no HomeFragment is found, no
            // observer is added.
            getFragment<HomeFragment>()?.lifecycle?.addObserver(this)

        }
    }

    /** 推荐Banner */
    private val bannerFacade: BannerFacade by lazy {

        // The indicator and its 8dp bottom margin are set before the facade wraps the view, so
        // they are in place before the first list arrives.
        viewBinding.roundBanner.setIndicator(RectangleIndicator(activity))
        viewBinding.roundBanner.indicatorConfig.margins =
                IndicatorConfig.Margins(0, 0, 0, resources.getDimensionPixelSize(R.dimen.dp_8))
        BannerFacade(viewBinding.roundBanner, BannerAdapter(activity)).apply {

            pageListener = { }

            getFragment<HomeFragment>()?.lifecycle?.addObserver(this)

        }

    }

    /**
     * Last AppBarLayout offset: 0 when fully expanded and negative as it collapses. fitTitle reads
     * it, including from onShow.
     */
    private var verticalOffset: Int = 0
    /**
     * Starts at 0f, so a first call with percent 0 changes nothing, and the layout's own margins
     * stay in place until the header scrolls.
     */
    private var lastScrollPercent: Float = 0f

    //endregion

    //region Private Methods

    /** 修复标题 */
    private fun fitTitle() {

        // Clamped progress over the search range, from 0 to 1. For example, with a range of 600
        // px, an offset of -300 gives 0.5, and -900 gives 1.
        val scrollPercent = abs(getMaxVerticalOffset(this@HomeDelegate.verticalOffset)) * 1f / getSearchTotalScrollRange()
        // Progress over the whole app bar range, not clamped; it only sets the tab strip's
        // background alpha.
        val titleAlpha = abs(this.verticalOffset) * 1f / viewBinding.appBarLayout.totalScrollRange

        val whiteColor = ContextCompat.getColor(activity, com.norronor.amap.R.color.c_white)

        // The title bar turns white as scrollPercent rises, while the mood texts fade out through
        // collapsedBGColor, so the two are never both fully opaque.
        val normalBGColor = ColorUtils.changeAlpha(whiteColor, scrollPercent)
        val normalTabColor = ColorUtils.changeAlpha(whiteColor, titleAlpha)
        val collapsedBGColor = ColorUtils.changeAlpha(whiteColor, 1 - scrollPercent)
        // Black for the title icon, growing with scrollPercent, so the icon stays visible on the
        // whitening bar.
        val collapsedTextColor = ColorUtils.changeAlpha(
                ContextCompat.getColor(activity, com.norronor.amap.R.color.c_000000), scrollPercent)

        viewBinding.titleBar.setBackgroundColor(normalBGColor)
        viewBinding.ivTitleIcon.setColorFilter(collapsedTextColor)
        viewBinding.tvMoodTitle.setTextColor(collapsedBGColor)
        viewBinding.tvMoodDesc.setTextColor(collapsedBGColor)

        viewBinding.tabLayout.setBackgroundColor(normalTabColor)

        // Passes the same clamped progress on, so the search box finishes moving when the title
        // bar becomes fully white.
        updateHeaderSearchMarginRight(scrollPercent)

        // Runs on every offset change and on onShow, so the status bar style is set again each
        // time.
        setLightMode(activity)
    }

    /**
     * Gives abs(verticalOffset) capped at the search range. With a range of 600, an input of -250
     * gives 250, and -900 gives 600.
     */
    private fun getMaxVerticalOffset(verticalOffset: Int): Int {
        val  calcVerticalOffset = abs(verticalOffset)
        val searchTotalScrollRange = getSearchTotalScrollRange()
        return if (calcVerticalOffset > searchTotalScrollRange) searchTotalScrollRange else calcVerticalOffset
    }

    /**
     * The search range is dp_230 minus the status bar height, so the header reaches full progress
     * earlier on devices with a taller status bar.
     */
    private fun getSearchTotalScrollRange() = resources
            .getDimensionPixelOffset(com.norronor.amap.R.dimen.dp_230) - loadHelper.getStatusBarHeight()

    /** 初始化Tabs */
    private fun initTabs() {
        //Fragments
        val tabFragments = listOf(
                HomeNotesFragment.newInstance(NoteTypeEnum.Recommend)
                , HomeNotesFragment.newInstance(NoteTypeEnum.Nearby)
                , HomeNotesFragment.newInstance(NoteTypeEnum.Hot)
                , HomeNotesFragment.newInstance(NoteTypeEnum.Latest)
        )

        //adapter
        val tabAdapter = TabAdapter(
                getFragment<HomeFragment>()!!.childFragmentManager,
                tabFragments)
        viewBinding.viewPager.adapter = tabAdapter

        // With four pages, this limit of 3 keeps every tab fragment alive instead of recreating it
        // on each swipe.
        viewBinding.viewPager.offscreenPageLimit = (tabFragments.size - 1)

        //TabLayout
        viewBinding.tabLayout.setupWithViewPager(viewBinding.viewPager)

        // Same order as tabFragments; entry i labels tab i, so both lists must change together.
        val tabTextRes = arrayOf(
            R.string.home_tab_recommend, R.string.home_tab_nearby,
            R.string.home_tab_hot, R.string.home_tab_new)

        // Text sizes in pixels; they are passed with COMPLEX_UNIT_PX below so they are not scaled
        // a second time.
        val selectedTextSize = ResUtils.getDimens(com.norronor.amap.R.dimen.dp_18)
        val normalTextSize = ResUtils.getDimens(R.dimen.dp_15)

        // Runs after setupWithViewPager, which builds the tabs from the adapter, so getTabAt(i)
        // finds a tab for each page.
        for (i in tabFragments.indices) {

            val tab = LayoutInflater.from(activity).inflate(R.layout.home_tab_layout_tab, null)
            val tvTab = tab.findViewById<TextView>(R.id.tvTab)
            // Tab 0 starts selected, so it gets the bold, larger style, and the listener below
            // only handles later changes.
            tvTab.paint.isFakeBoldText = (i == 0)
            tvTab.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                if(i == 0) selectedTextSize else normalTextSize)
            tvTab.setText(tabTextRes[i])
            viewBinding.tabLayout.getTabAt(i)?.customView = tab
        }

        // Moves the bold, large style to the selected tab and resets the tab left behind;
        // reselecting the same tab changes nothing.
        viewBinding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

            override fun onTabSelected(tab: TabLayout.Tab) {

                tab.customView?.findViewById<TextView>(R.id.tvTab)?.paint?.apply { isFakeBoldText = true }
                tab.customView?.findViewById<TextView>(R.id.tvTab)?.setTextSize(TypedValue.COMPLEX_UNIT_PX,selectedTextSize)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

                tab.customView?.findViewById<TextView>(R.id.tvTab)?.paint?.apply { isFakeBoldText = false }
                tab.customView?.findViewById<TextView>(R.id.tvTab)?.setTextSize(TypedValue.COMPLEX_UNIT_PX,normalTextSize)
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
    }

    private fun setAppBarScrollListener() {
        viewBinding.appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            this@HomeDelegate.verticalOffset = verticalOffset
            fitTitle()
        })
    }

    private fun setHeadBannerList(list: List<HomeMoods>?) {

        val bannerList = arrayListOf<Banner>()
        // Each mood becomes a page with its background URL, mode as title and discourse as
        // description, all over the same drawable.
        if (null != list && list.isNotEmpty()) {

            bannerList.addAll(list.map {
                Banner(
                    url = it.background, title = it.mode,
                    desc = it.discourse,
                    backDraw = R.drawable.home_header_top_bg
                )
            })
        } else {

            // When there are no moods, one fixed page with the app's title strings is used, so
            // bannerList is never empty.
            bannerList.add(Banner(
                    url = null,
                    title = getString(R.string.home_title),
                    desc = getString(R.string.home_title_second),
                    backDraw = R.drawable.home_header_top_bg))
        }

        headBannerFacade.setBannerList(bannerList)

        // Fills the header text at once instead of waiting for a page change; index 0 always
        // exists because of the fallback above.
        setMoodInfo(bannerList[0])
    }

    private fun setMoLvChinaData(list: List<HomeGroups>?) {
        if (null != list && list.isNotEmpty()) {
            viewBinding.moLvChinaLayout.visibility = View.VISIBLE

            // The whole list is replaced and redrawn; a null or empty list only hides the section
            // and leaves the old data in the adapter.
            moLvChinaAdapter.dataSource = list
            moLvChinaAdapter.notifyDataSetChanged()

        } else {
            viewBinding.moLvChinaLayout.visibility = View.GONE
        }
    }

    private fun setMoLvDaRenData(list: List<CustomerResponse>?) {
        if (null != list && list.isNotEmpty()) {
            viewBinding.moLvDaRenLayout.visibility = View.VISIBLE

            moLvDaRenAdapter.dataSource = list
            moLvDaRenAdapter.notifyDataSetChanged()

        } else {
            viewBinding.moLvDaRenLayout.visibility = View.GONE
        }

        // The list is posted even when null or empty, so observers of MoLvDaRensLiveData always
        // get the latest response, including "none".
        MoLvDaRensLiveData.postValue(list)
    }

    internal fun setMoodInfo(banner: Banner?) {

        // A null banner clears both texts.
        viewBinding.tvMoodTitle.text = banner?.title
        viewBinding.tvMoodDesc.text = banner?.desc
    }

    private fun setToolbarSpaceHeight() {

        CollapsingToolbarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply {

                    // Space height is status bar height plus 44dp. For example, a 24px status bar
                    // and 44dp = 132px give 156px, so the content starts below the title bar.
                    height = loadHelper.getStatusBarHeight() +
                            ResUtils.getDimensionPixelSize(com.norronor.amap.R.dimen.dp_44)

                    viewBinding.toolbarSpace.layoutParams = this
                }

    }


    /**
     * 根据滚动距离，更新标题栏搜索框右边距
     *
     * @param percent 滚动百分比(0~1)
     */
    private fun updateHeaderSearchMarginRight(percent: Float) {

        //如果滚动百分比没有改变，就不更新
        if(lastScrollPercent == percent) return

        //计算右边距
        val collapsedMarginLeftOriginal = resources
                .getDimensionPixelOffset(R.dimen.collapsed_search_margin_left2right)
        val collapsedMarginRightOriginal = resources
                .getDimensionPixelOffset(R.dimen.collapsed_search_margin_right)
        // The margin grows linearly with percent. For example, margins of 40 and 20 at percent 0.5
        // give 40 + 20 × 0.5 = 50, and toInt cuts off any fraction.
        val rightMargin = collapsedMarginLeftOriginal + collapsedMarginRightOriginal * percent

        // The header search box must sit in a ConstraintLayout, or this cast throws.
        val layoutParams = viewBinding.headerSearch.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.rightMargin = rightMargin.toInt()
        // Setting the layout params again makes the view lay out with the new margin.
        viewBinding.headerSearch.layoutParams = layoutParams

        //当滚动百分比不等于1的时候，不显示收起搜索框
        viewBinding.collapsedSearch.visibility = if (percent == 1f) View.VISIBLE else View.INVISIBLE

        // Saved only after the view changes, so an early return for the same value skips both work
        // and relayout.
        lastScrollPercent = percent
    }

    //endregion

    //region Override Methods

    override fun getContentLayoutId(): Int {
        return R.layout.home_fragment
    }

    override fun initWidget() {
        super.initWidget()

        // Sets the toolbar space height before the fragment setup in initWidget(Bundle), so the
        // header height is known first.
        setToolbarSpaceHeight()

    }

    override fun initWidget(savedInstanceState: Bundle?) {
        super.initWidget(savedInstanceState)

        // Fits the title bar first, then adds the scroll listener and builds the tabs, which also
        // need the fragment (through !!).
        fitCustomTitle(getFragment<HomeFragment>()!!, viewBinding.titleBar)

        setAppBarScrollListener()

        initTabs()
    }

    override fun onShow() {
        super.onShow()

        // Applies the stored offset again when the screen comes back, so the header colors match
        // the current scroll without waiting for a scroll event.
        fitTitle()
    }

    //endregion

    //region Public Methods

    fun setBannerList(list: List<Banner>?) {

        bannerFacade.setBannerList(list)
        // The facade always gets the list; the rounded banner is shown only when the list has
        // items.
        viewBinding.roundBanner.visibility = if (null != list && list.isNotEmpty())View.VISIBLE else View.GONE

    }
    fun setUnReadMessageCount(count: Int) {

        // Counts above 99 show "99+", for example 150 → "99+", and 42 → "42".
        viewBinding.tvUnreadCount.text = if (count > 99) "99+" else count.toString()
        // Zero or negative counts hide the badge whatever text was set.
        viewBinding.tvUnreadCount.visibility = if (count > 0) View.VISIBLE else View.GONE
    }

    fun setHomeIndex(homeResponse: HomeDataResponse?) {

        // A null response leaves every section as it is; otherwise each section is filled, and
        // banners come last.
        homeResponse?.let {

            this.setHeadBannerList(it.moods)

            this.setMoLvDaRenData(it.travelStars)

            this.setMoLvChinaData(it.groups)

            this.setBannerList(it.banners)
        }
    }

    fun updateRecommendText() {

        // Tab 0's label depends on RecommendLiveData: true shows home_tab_recommend, while false
        // or no value yet shows home_tab_winnow.
        viewBinding.tabLayout.getTabAt(0)?.customView?.findViewById<TextView>(R.id.tvTab)?.text =
            getString(  if (RecommendLiveData.getValue()?:false) R.string.home_tab_recommend else R.string.home_tab_winnow)
    }

    //endregion
}
