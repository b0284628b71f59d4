package com.norronor.amap.ui.team.create

import android.app.Activity
import android.content.Intent

/**
 * The team map of one team (its members and route come from the team screens).
 */
class FormTeamCreateActivity : BaseFormTeamCreateActivity() {

    companion object {
        @JvmStatic
        fun start(activity: Activity, teamId: String) {
            activity.startActivity(Intent(activity, FormTeamCreateActivity::class.java).putExtra("teamId", teamId))
        }
    }
}
