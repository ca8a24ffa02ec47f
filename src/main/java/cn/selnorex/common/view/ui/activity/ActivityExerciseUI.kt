/*
 * Shows one day's exercise records and lets the user step through days. initData takes the
 * starting date from the bundle, and the previous and next arrows or the date popup then move the
 * shared calendar. Each accepted change redraws the date label and calls loadDataToView. That call
 * reads the day's records off the main thread, sorts them by start time and builds ExerciseBean
 * rows into beanList. initAdapter then runs on the main thread and hands beanList to the adapter,
 * showing either the list or the empty layout.
 */
package cn.selnorex.common.view.ui.activity

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.device.DiffNotUIFromDeviceTypeUtil
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.model.ExerciseBean
import cn.selnorex.common.utils.ActivityUtil
import cn.selnorex.common.utils.FormatUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.UnitUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.adapter.ExerciseRecyclerAdapter
import cn.selnorex.common.view.ui.dialog.SelectDatePopupWindow
import cn.selnorex.db.mode.RealTimeSportDB
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.presenter.util.TimeUtil

import com.xlyne.IVE.R

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Calendar
import java.util.Collections

class ActivityExerciseUI constructor(context: Context) : BaseUI(context)
{

    companion object
    {
        private var TAG = ActivityExerciseUI::class.java.simpleName!!
    }

    private var tv_activity_time: TextView? = null
    private var ll_activity_exercise: LinearLayout? = null
    private var rv_activity_exercise: RecyclerView? = null
    private var adapter: ExerciseRecyclerAdapter? = null
    /**
     * Cleared and refilled by every initDayList run, then handed to the adapter; its emptiness
     * also picks between the RecyclerView and the empty-state layout.
     */
    private var beanList: MutableList<ExerciseBean> = ArrayList()
    /**
     * The selected day; initDayList moves it in place to the start of that day before computing
     * the query range.
     */
    private var calendar: Calendar = Calendar.getInstance()
    private var is24h: Boolean = false
    private var selectDatePopupWindow: SelectDatePopupWindow? = null
    /**
     * Sorts records by ascending startTimeStamp, so rows run from the earliest start to the
     * latest.
     */
    private val comparator = Comparator<RealTimeSportDB> { p0, p1 -> p0!!.startTimeStamp.compareTo(p1!!.startTimeStamp) }

    override fun init()
    {
        val middle = View.inflate(context, R.layout.ui_activity_exercise, null) as ViewGroup
        setMiddle(middle)

        tv_activity_time = middle.findViewById(R.id.tv_activity_time) as TextView?
        ll_activity_exercise = middle.findViewById(R.id.ll_activity_exercise) as LinearLayout?
        rv_activity_exercise = ViewUtil.setRecyclerView(getContext(), middle.findViewById(R.id.rv_activity_exercise))

        val iv_activity_pre = middle.findViewById(R.id.iv_activity_pre) as ImageView?
        val iv_activity_next = middle.findViewById(R.id.iv_activity_next) as ImageView?
        setOnClickListener(iv_activity_pre, iv_activity_next)

        val iv_activity_switch_on_deck = middle.findViewById(R.id.iv_activity_next) as ImageView
        DiffUIFromCustomTypeUtil.updateExerciseImageAndIcon(getContext(), iv_activity_switch_on_deck, iv_activity_pre, iv_activity_next)

        DiffUIFromCustomTypeUtil.updateExerciseTimeTextColor(getContext(), tv_activity_time)
    }

    override fun onClick(view: View)
    {
        when (view.id)
        {
            // The when has no else, so a click on any other view reaches the range check below
            // with the date unchanged.
            R.id.iv_activity_pre -> calendar.add(Calendar.DAY_OF_YEAR, -1)
            R.id.iv_activity_next -> calendar.add(Calendar.DAY_OF_YEAR, 1)
        }

        // A date after today is replaced by the current time; in that branch the label and the
        // list are not redrawn.
        if (TimeUtil.isGreaterThanToday(calendar))
        {
            calendar = Calendar.getInstance()
        } else
        {
            refreshCalendarTime()
            loadDataToView()
        }
    }

    override fun initData()
    {
        // With no bundle nothing loads, and the calendar keeps the instant at which this object
        // was built.
        if (bundle == null) return

        // If the bundle holds no Calendar under this key, the cast throws.
        calendar = bundle!!.getSerializable(PublicConstant.BUNDLE_CALENDAR) as Calendar
        if (TimeUtil.isGreaterThanToday(calendar))
        {
            calendar = Calendar.getInstance()
        }
        // Only a stored value of 1 counts as 24-hour; every other value leaves is24h false for the
        // row time text.
        is24h = pvSpCall.timeFormat == 1
        refreshCalendarTime()
        loadDataToView()
    }

    override fun goBack()
    {
        // Dismisses the date popup first, so it does not stay on screen over the next UI.
        goneDialog()
        UIManager.changeUI(ActivityUI::class.java)
    }

    override fun goDate()
    {
        // The chosen date is cloned, so the in-place resetDayStart in initDayList leaves the
        // popup's own Calendar untouched.
        selectDatePopupWindow = SelectDatePopupWindow(getContext(), calendar, PublicConstant.ACTIVITY_DETAIL_STEPS, true, object : SelectDatePopupWindow.CallBack
        {
            override fun callBack(cal: Calendar)
            {
                tv_activity_time?.visibility = View.VISIBLE
                LogUtil.i(TAG, "设置时间为:" + cal.get(Calendar.YEAR) + "-" + cal.get(Calendar.MONTH) + cal.get(Calendar.DAY_OF_MONTH))
                calendar = cal.clone() as Calendar
                refreshCalendarTime()
                loadDataToView()
            }
        })
        selectDatePopupWindow?.showAtLocation(UIManager.uiView, Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, UnitUtil.dp2px(getContext(), 80f))
        // The label is hidden while the popup is open; callBack makes it visible again once a date
        // is picked.
        tv_activity_time?.visibility = View.INVISIBLE
        LogUtil.i(TAG, "选择日期，选择完成后给子UI去处理结果")
    }

    override fun getID(): String
    {
        return ID.ACTIVITY_EXERCISE
    }

    private fun goneDialog()
    {
        if (selectDatePopupWindow != null && selectDatePopupWindow!!.isShowing)
        {
            selectDatePopupWindow!!.dismiss()
        }
    }

    private fun refreshCalendarTime()
    {
        tv_activity_time?.text = FormatUtil.getDayFormatInActivityNew(getContext(), calendar.timeInMillis, 0L, PublicConstant.DATE_TYPE_DAY)
    }

    private fun loadDataToView()
    {
        // Flowable.just emits one item, so initDayList runs once on the single scheduler.
        // initAdapter follows on the main thread, and a failure is only printed, leaving the list
        // as it was.
        Flowable.just(Object()).map {
            initDayList()
        }.subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ initAdapter() }, { it.printStackTrace() })
    }

    private fun initDayList()
    {
        beanList.clear()
        TimeUtil.resetDayStart(calendar)
        val startSecond = calendar.timeInMillis / 1000
        // This gives an inclusive window of one day in seconds: a day starting at second 86400
        // queries up to second 172799.
        val endsSecond = startSecond + 86400 - 1
        val list = pvDbCall.getRealTimeSportListByDesc(startSecond, endsSecond)
        // A null or empty result leaves beanList empty, so initAdapter shows the empty layout.
        if (list == null || list.isEmpty()) return
        Collections.sort(list, comparator)
        for (item in list)
        {
            val timeStr = TimeUtil.timeStampToString(item.startTimeStamp, 18)
            // This expects at least three colon-separated numeric fields, read as hour, minute and
            // second.
            val times = timeStr.split(Regex(":")).dropLastWhile { it.isEmpty() }.toTypedArray()
            val hour = Integer.parseInt(times[0])
            val min = Integer.parseInt(times[1])
            val sec = Integer.parseInt(times[2])
            val distanceValue = ActivityUtil.returnDistanceValue(item.distance, pvSpCall)
            LogUtil.i(TAG, "distance: $distanceValue")
            // On WBT21 devices the time text includes seconds, and on others only hour and minute,
            // followed by the AM text. Calories are divided by 1000, so 2500 becomes 2.5.
            val exerciseBean = ExerciseBean(
                    (if (DiffNotUIFromDeviceTypeUtil.isWBT21())
                        ToolUtil.return24HTextDesc(is24h, hour, min, sec)
                    else
                        ToolUtil.return24HTextDesc(is24h, hour, min)) +
                            " " + ToolUtil.returnAmTextDesc(getContext(), is24h, hour),
                    item.type, item.step, item.calories.toFloat() / 1000,
                    distanceValue, item.sportTime, item.heartRateAvg)
            beanList.add(exerciseBean)
        }
    }

    private fun initAdapter()
    {
        // The adapter and its footer are created on the first load only; later loads just pass the
        // new list through addDatas.
        if (adapter == null)
        {
            adapter = ExerciseRecyclerAdapter()
            adapter!!.setFooter(LayoutInflater.from(getContext()).inflate(R.layout.item_exercise_recycler_footer, rv_activity_exercise, false))
            rv_activity_exercise?.adapter = adapter
        }
        adapter!!.addDatas(beanList)

        rv_activity_exercise?.visibility = if (beanList.isEmpty()) View.GONE else View.VISIBLE
        ll_activity_exercise?.visibility = if (beanList.isEmpty()) View.VISIBLE else View.GONE
    }
}
