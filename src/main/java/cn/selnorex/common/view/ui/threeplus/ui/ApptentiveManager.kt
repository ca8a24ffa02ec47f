/*
 * A singleton object with goal and view event methods that each take a Context; every body is
 * empty, so a call to any of them has no effect.
 */
package cn.selnorex.common.view.ui.threeplus.ui

import android.content.Context

object ApptentiveManager {
    fun reachAllDialyGoal(context: Context) {
    }

    fun reachDailyActivityGoal(context: Context) {
    }

    fun reachDistanceGoal(context: Context) {
    }

    fun reachStepGoal(context: Context) {
    }

    fun saveNewGoals(context: Context) {
    }

    fun viewFriendMedalsBack(context: Context) {
    }

    fun viewFriendProfile(context: Context) {
    }

    fun viewLeaderBoard(context: Context) {
    }

    fun viewSportDetailUI(context: Context) {
    }

    fun viewWordOutHistory(context: Context) {
    }
}
