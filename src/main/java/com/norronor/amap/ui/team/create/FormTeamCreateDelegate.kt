/*
 * Holds the team map screen's views. It inflates form_team_create_activity, binds it on first use
 * and shows the member list as a horizontal RecyclerView backed by memberAdapter, which the
 * activity fills.
 */
package com.norronor.amap.ui.team.create

import androidx.recyclerview.widget.LinearLayoutManager
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.animation.ScaleAnimation
import com.norronor.amap.R
import com.norronor.amap.databinding.FormTeamCreateActivityBinding
import com.norronor.app.base.framework.NoTitleBarDelegate

/**
 * The team map's view: the map and the member list.
 */
class FormTeamCreateDelegate : NoTitleBarDelegate() {

    /**
     * Reuses the binding stored in viewBindingObj. Otherwise it binds content's first child, the
     * inflated layout, and stores that binding so later reads share it.
     */
    private val viewBinding: FormTeamCreateActivityBinding by lazy {
        var binding = viewBindingObj as FormTeamCreateActivityBinding?
        if (binding == null) {
            binding = FormTeamCreateActivityBinding.bind(content.getChildAt(0))
            viewBindingObj = binding
        }
        binding
    }

    /**
     * Public, so the activity fills the same adapter that initWidget attaches.
     */
    val memberAdapter by lazy { TeamMemberAdapter(activity) }

    override fun getContentLayoutId() = R.layout.form_team_create_activity

    override fun initWidget() {
        viewBinding.rvMember.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        viewBinding.rvMember.adapter = memberAdapter
    }

    fun getBinding() = viewBinding

    /** The marker grows from nothing to its size. */
    fun startGrowAnimation(marker: Marker) {
        // Scales both axes from 0 to 1 over 300 ms.
        marker.setAnimation(ScaleAnimation(0f, 1f, 0f, 1f).apply { setDuration(300) })
        marker.startAnimation()
    }
}
