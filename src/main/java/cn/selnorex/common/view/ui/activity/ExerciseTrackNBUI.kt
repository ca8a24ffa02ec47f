/*
 * Shows a summary screen for one tracked exercise, with text views for distance, distance unit,
 * time used, steps and kcal, plus a back image. init inflates the layout and binds these views.
 * Only the back image gets a click listener, and onClick routes it to goBack, which switches to
 * ActivityExerciseNBUI. The lifecycle overrides only delegate to BaseUI.
 */
package cn.selnorex.common.view.ui.activity

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID

import com.xlyne.IVE.R

class ExerciseTrackNBUI(context: Context) : BaseUI(context) {

    private var mTextDistance: TextView? = null
    private var mTextDistanceUnit: TextView? = null
    private var mTextUseTime: TextView? = null
    private var mTextStep: TextView? = null
    private var mTextKcal: TextView? = null
    private var mImgBack: ImageView? = null

    override fun init() {
        val middle = View.inflate(context, R.layout.ui_exercise_track_nb, null) as ViewGroup
        setMiddle(middle)
        mTextDistance = middle.findViewById(R.id.text_distance) as TextView?
        mTextDistanceUnit = middle.findViewById(R.id.text_distance_unit) as TextView?
        mTextUseTime = middle.findViewById(R.id.text_use_time) as TextView?
        mTextStep = middle.findViewById(R.id.text_step) as TextView?
        mTextKcal = middle.findViewById(R.id.text_kcal) as TextView?
        mImgBack = middle.findViewById(R.id.img_back) as ImageView?
        mImgBack?.setOnClickListener(this)
    }

    override fun getID(): String {
        return ID.EXERCISE_TRACK_NB
    }

    override fun onActivityResume() {
        super.onActivityResume()
    }

    override fun onActivityPause() {
        super.onActivityPause()
    }

    override fun onActivityDestroy() {
        super.onActivityDestroy()
    }

    override fun goBack() {
        // Going back always opens ActivityExerciseNBUI, whichever screen led here.
        UIManager.changeUI(ActivityExerciseNBUI::class.java)
    }

    override fun onClick(view: View) {
        // Clicks on any view other than the back image are ignored.
        if(R.id.img_back == view.id){
            goBack()
        }
    }

    companion object {
        private val TAG = ExerciseTrackNBUI::class.java.simpleName
    }

}
