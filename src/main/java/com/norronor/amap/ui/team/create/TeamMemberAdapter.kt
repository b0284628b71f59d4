/*
 * Shows team members in team_member_item rows, each showing the member's userId. CommonAdapter
 * builds each row's binding from the class that getViewBindClass returns.
 */
package com.norronor.amap.ui.team.create

import android.content.Context
import com.norronor.amap.R
import com.norronor.amap.api.responses.TeamMember
import com.norronor.amap.databinding.TeamMemberItemBinding
import library.common.framework.ui.adapter.recyclerview.CommonAdapter
import library.common.framework.ui.adapter.recyclerview.ViewHolder

/**
 * The team's members, whose marks the map shows.
 */
class TeamMemberAdapter(context: Context) : CommonAdapter<TeamMember>(context, R.layout.team_member_item) {

    override fun getViewBindClass(viewType: Int) = TeamMemberItemBinding::class.java

    /**
     * The cast holds because getViewBindClass returns TeamMemberItemBinding for every view type.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        (holder.viewBinding as TeamMemberItemBinding).tvMember.text = getItem(position).userId
    }
}
