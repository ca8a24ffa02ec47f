/*
 * Shows one friend's detail screen: avatar, nickname, today's steps, calories and distance, a
 * medal panel with totals and dates, and a dialog for removing the friend. init inflates the
 * layout and binds every view; initData then reads a LeardTodayModel stored under "value" in
 * bundle, starts an asynchronous medal query and fills in today's figures. Server replies come
 * back through onServerSuccess and onServerFail. A medal result goes to setMeals, which formats
 * dates through resolverDate and getMon. A successful removal returns to CommenuLeaderUI through
 * back, carrying the friend's ddId.
 */
package cn.selnorex.common.view.ui.threeplus.ui.commenu

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import cn.selnorex.common.utils.ToastUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.threeplus.ui.ApptentiveManager
import cn.selnorex.common.view.ui.threeplus.ui.datahelp.DataHelp
import cn.selnorex.common.view.ui.threeplus.ui.home.MainUIManager
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.server.ServerVal
import cn.selnorex.server.constant.Urls
import cn.selnorex.server.mode.Leard.LeardTodayModel
import cn.selnorex.server.mode.Leard.QueryTotalMedalNet
import cn.selnorex.server.mode.base.BaseResponse

import com.facebook.drawee.view.SimpleDraweeView
import com.xlyne.IVE.R

class CommenuFriendsUI(context: Context) : BaseUI(context) {
    var friend_icon: SimpleDraweeView? = null
    var friend_username: TextView? = null

    var tittle_toady_text: TextView? = null
    var tittle_medal_text: TextView? = null
    var ll_toady_data: LinearLayout? = null
    var ll_medal_data: LinearLayout? = null

    var friend_step: TextView? = null
    var friend_cal: TextView? = null
    var friend_dis: TextView? = null
    var delDialog: AlertDialog? = null
    var delName: TextView? = null
    var friend_del: ImageView? = null
    /**
     * Set only in initData; the delete handler and the HANDLE_FRIEND success branch use mData!!,
     * so both assume initData found a model in the bundle.
     */
    var mData : LeardTodayModel? = null
    override fun init() {
        // Every findViewById below searches this inflated tree; an id missing from
        // friends_detail_ui leaves its field null, and the later ?. calls then skip that view.
        middle = View.inflate(context, R.layout.friends_detail_ui, null) as ViewGroup
        friend_del = middle?.findViewById(R.id.friend_del)

        sb_step = middle?.findViewById(R.id.sb_step)
        sb_cal = middle?.findViewById(R.id.sb_cal)
        tv_dis_unit2 = middle?.findViewById(R.id.tv_dis_unit2)
        sb_dis = middle?.findViewById(R.id.sb_dis)
        friend_icon = middle?.findViewById(R.id.friend_icon)
        friend_username = middle?.findViewById(R.id.friend_username)


        tittle_toady_text = middle?.findViewById(R.id.tittle_toady_text)
        tittle_medal_text = middle?.findViewById(R.id.tittle_medal_text)
        ll_toady_data = middle?.findViewById(R.id.ll_toady_data)

        friend_step = middle?.findViewById(R.id.friend_step)
        friend_cal = middle?.findViewById(R.id.friend_cal)
        friend_dis = middle?.findViewById(R.id.friend_dis)

        ll_medal_data = middle?.findViewById(R.id.ll_medal_data)
        friend_total_sum = middle?.findViewById(R.id.friend_total_sum)

        ll_dia = middle?.findViewById(R.id.ll_dia)
        tv_diamond_date = middle?.findViewById(R.id.tv_diamond_date)
        tv_diamond_sum = middle?.findViewById(R.id.tv_diamond_sum)
        ll_gold = middle?.findViewById(R.id.ll_gold)
        tv_gold_date = middle?.findViewById(R.id.tv_gold_date)
        tv_gold_sum = middle?.findViewById(R.id.tv_gold_sum)
        ll_silver = middle?.findViewById(R.id.ll_silver)
        tv_silver_date = middle?.findViewById(R.id.tv_silver_date)
        tv_silver_sum = middle?.findViewById(R.id.tv_silver_sum)
        ll_bronze = middle?.findViewById(R.id.ll_bronze)
        tv_bronze_date = middle?.findViewById(R.id.tv_bronze_date)
        tv_bronze_sum = middle?.findViewById(R.id.tv_bronze_sum)
        // Only these three views are routed to onClick; the dialog's buttons get their own
        // listeners in initData.
        setOnClickListener(friend_del , tittle_toady_text, tittle_medal_text)

    }

    override fun initData() {
        // The seek bars only display values, so they are disabled to stop the user dragging them.
        sb_step?.isEnabled = false
        sb_cal?.isEnabled = false
        sb_dis?.isEnabled = false
        if (bundle != null) {
            // A missing key gives null and skips the whole block, but a stored value of another
            // type makes this cast throw ClassCastException.
            mData = bundle?.getSerializable("value") as LeardTodayModel?
            mData?.let {
                // The reply arrives later as QUERY_TOTAL_MEDAL in onServerSuccess or onServerFail;
                // ddId!! throws if the model has no id.
                pvServerCall?.queryTotalMedal(pvServerCallback, it.ddId!!)

                // The dialog is built here, and friend_del in onClick only shows it; back sets
                // delDialog to null afterwards.
                val messageView = View.inflate(context, R.layout.del_friend_dialog, null)
                delDialog = AlertDialog.Builder(context).setView(messageView).create()
                delName = messageView?.findViewById(R.id.friend_name)


                delName?.text = mData?.userName
                messageView?.run {
                    findViewById<TextView?>(R.id.friend_cancel)?.setOnClickListener {
                        delDialog?.dismiss()
                    }
                }

                messageView?.run {
                    findViewById<TextView?>(R.id.friend_del)?.setOnClickListener {
                        // Sends handleFriend with action code 3 for the friend's memberId. The
                        // dialog stays open until the success branch dismisses it; on failure only
                        // a toast appears.
                        pvServerCall?.handleFriend(pvServerCallback, mData!!.memberId, 3)
                    }
                }


                //头像处理
                val icon = mData?.iconUrl
                if (!TextUtils.isEmpty(icon)) {
                    if (icon!!.contains("http")) {
                        friend_icon?.setImageURI(icon)
                    } else {
                        friend_icon?.setImageURI((if(TextUtils.isEmpty(ServerVal.host)) Urls.HOST else ServerVal.host) + icon)
                    }
                } else {//默认头像
                    friend_icon?.setActualImageResource(R.drawable.draw_layout_account)
                }
                //昵称
                friend_username?.text = mData?.userName


                val ddid=pvSpCall?.ddid
                ddid?.run {
                    // Hides the delete button when the record's ddId equals the local ddid, so the
                    // user's own entry cannot be removed.
                    if(this== mData?.ddId){
                        friend_del?.visibility = View.GONE
                    }
                }


                friend_step?.text = "${mData?.sportsStep}"
                // Integer division after the Float cast: 2500 becomes 2. The cast throws if
                // sportsCalorie is null or not a Float.
                friend_cal?.text = "${(mData?.sportsCalorie as Float / 1000).toInt()}"
                // For example 3250 becomes 3.25; this value is used only in the branch for devices
                // that are not "LITE".
                val distanceDouble = (mData?.sportsDistance as Float) / 1000.0
                // For "LITE" devices the distance comes from the step count through
                // DataHelp.getL28TDistanceValue rather than from sportsDistance. A null deviceType
                // compares as not equal and takes the else branch.
                if (pvSpCall?.deviceType.equals("LITE")) {
                    val size = mData?.sportsStep
                    val l28TDistanceValue = DataHelp.getL28TDistanceValue(size!!)
                    // unit 0 shows the value divided by 1000 with the km label; any other unit
                    // passes it through KM2Mile and uses the mile label.
                    if (pvSpCall?.unit == 0) {

                        tv_dis_unit2?.text = context.resources.getString(R.string.s_km_capital)
                        friend_dis?.text = MainUIManager.getFormatOneData((l28TDistanceValue / 1000.0).toString())

                    } else {

                        tv_dis_unit2?.text = context.resources.getString(R.string.s_share_distance_mile_unit)
                        friend_dis?.text = MainUIManager.getFormatOneData(MainUIManager.KM2Mile(l28TDistanceValue / 1000.0).toString())
                    }

                } else {
                    if (pvSpCall?.unit == 0) {
                        friend_dis?.text = MainUIManager.getFormatOneData(distanceDouble.toString())
                        tv_dis_unit2?.text = context.resources.getString(R.string.s_km_capital)
                    } else {
                        friend_dis?.text = MainUIManager.getFormatOneData(MainUIManager.KM2Mile(distanceDouble).toString())
                        tv_dis_unit2?.text = context.resources.getString(R.string.s_share_distance_mile_unit)
                    }
                }
            }
        }
    }

    override fun onServerSuccess(requestType: PVServerCallback.RequestType, response: BaseResponse?) {
        when (requestType) {
            PVServerCallback.RequestType.HANDLE_FRIEND -> {
                LogUtil.e(TAG, "删除好友成功！")
                // The incoming bundle is reused when present, so its existing entries travel back
                // along with the removed friend's ddId under "ddid".
                if (bundle == null) {
                    bundle = Bundle()
                }
                bundle?.putInt("ddid",mData?.ddId!!)
                delDialog?.dismiss()
                back(bundle)
            }
            PVServerCallback.RequestType.QUERY_TOTAL_MEDAL -> {
                LogUtil.e(TAG, "获取奖牌数量成功！")
                // A null response or any other response type is ignored, leaving the medal rows as
                // laid out.
                if (response == null || response !is QueryTotalMedalNet) {
                } else {
                    setMeals(response)

                }
            }
            else -> {
            }
        }
    }


    var ll_dia: LinearLayout? = null
    var tv_diamond_date: TextView? = null
    var tv_diamond_sum: TextView? = null
    var ll_gold: LinearLayout? = null
    var tv_gold_date: TextView? = null
    var tv_gold_sum: TextView? = null
    var ll_silver: LinearLayout? = null
    var tv_silver_date: TextView? = null
    var tv_silver_sum: TextView? = null
    var ll_bronze: LinearLayout? = null
    var tv_bronze_date: TextView? = null
    var tv_bronze_sum: TextView? = null
    var sb_step: SeekBar? = null
    var sb_cal: SeekBar? = null
    var tv_dis_unit2: TextView? = null
    var sb_dis: SeekBar? = null
    var friend_total_sum: TextView? = null


    /**
     * Each row is shown only when its date has content. INVISIBLE keeps the row's space in the
     * layout. The bronze, silver and gold checks trim the date, but the diamond check does not, so
     * a whitespace-only diamond date leaves its row visible with an empty date. The sums are
     * written even for hidden rows.
     */
    fun setMeals(medalData: QueryTotalMedalNet) {
        medalData.run {
            if (bronzeDate == "null"|| bronzeDate == null || bronzeDate!!.trim().isEmpty()) {
                ll_bronze?.visibility = View.INVISIBLE
            } else ll_bronze?.visibility = View.VISIBLE

            if (silverDate == "null" || silverDate == null || silverDate!!.trim().isEmpty()) {
                ll_silver?.visibility = View.INVISIBLE
            } else ll_silver?.visibility = View.VISIBLE

            if (goldDate == "null" || goldDate == null || goldDate!!.trim().isEmpty()) {
                ll_gold?.visibility = View.INVISIBLE
            } else ll_gold?.visibility = View.VISIBLE

            if (TextUtils.isEmpty(diamondDate) || diamondDate == "null") {
                ll_dia?.visibility = View.INVISIBLE
            }
            else ll_dia?.visibility = View.VISIBLE
            friend_total_sum?.text = total.toString()

            tv_diamond_sum?.text = diamondSum.toString()
            tv_gold_sum?.text = goldSum.toString()

            tv_silver_sum?.text = silverSum.toString()
            tv_bronze_sum?.text = bronzeSum.toString()

            var string: String?
            string = resolverDate(diamondDate)
            LogUtil.e(TAG, "string = " + string)
            tv_diamond_date?.text = string

            string = resolverDate(goldDate)
            tv_gold_date?.text = string
            LogUtil.e(TAG, "string = " + string)

            string = resolverDate(silverDate)
            tv_silver_date?.text = string
            LogUtil.e(TAG, "string = " + string)

            string = resolverDate(bronzeDate)
            tv_bronze_date?.text = string
            LogUtil.e(TAG, "string = " + string)
        }
    }

    //处理获取的数据
    fun resolverDate(str: String?): String {
        // Null, empty and whitespace-only input all return "".
        var string: String = ""
        if (str != null && str != "") {
            if (str.trim { it <= ' ' }.isEmpty()) {
                return string
            }
            try {
                // Reads fixed positions of a yyyy-MM-dd prefix and returns " dd.Mon yyyy", with a
                // leading space. Input shorter than 10 characters, including the literal "null",
                // throws StringIndexOutOfBoundsException, which is caught and turned into "".
                val month = str.substring(5, 7)
                val year = str.substring(0, 4)
                val day = str.substring(8, 10)
                string = " " + day + "." + getMon(month) + " " + year
            } catch (e: Exception) {
                string = ""
            }
        }
        return string
    }

    fun getMon(mon: String): String {
        val locale = context.resources.configuration.locale
        // Joins the country with the upper-cased language, giving "BRPT" for Portuguese in Brazil.
        // The contains("BR") check below is also true for language "br" with any country.
        val country = locale.country + locale.language.uppercase()
        // Any value outside "01"–"12" falls back to "Jan".
        var s: String? = when (mon) {
            "01" -> "Jan"
            "02" -> "Feb"
            "03" -> "Mar"
            "04" -> "Apr"
            "05" -> "May"
            "06" -> "Jun"
            "07" -> "Jul"
            "08" -> "Aug"
            "09" -> "Sep"
            "10" -> "Oct"
            "11" -> "Nov"
            "12" -> "Dec"
            else -> "Jan"
        }
        // s is exactly one abbreviation, so each replace swaps the whole string for the Portuguese
        // month name.
        if (country.contains("BR")) {
            if (s!!.contains("Jan")) {
                s = s.replace("Jan", "janeiro")
            }else if (s!!.contains("Feb")) {
                s = s.replace("Feb", "fevereiro")
            } else if (s!!.contains("Mar")) {
                s = s.replace("Mar", "março")
            } else if (s!!.contains("Apr")) {
                s = s.replace("Apr", "abril")
            } else if (s!!.contains("May")) {
                s = s.replace("May", "maio")
            } else if (s!!.contains("Jun")) {
                s = s.replace("Jun", "junho")
            } else if (s!!.contains("Jul")) {
                s = s.replace("Jul", "julho")
            } else if (s!!.contains("Aug")) {
                s = s.replace("Aug", "agosto")
            } else if (s!!.contains("Sep")) {
                s = s.replace("Sep", "setembro")
            } else if (s!!.contains("Oct")) {
                s = s.replace("Oct", "outubro")
            } else if (s!!.contains("Nov")) {
                s = s.replace("Nov", "novembro")
            } else if (s!!.contains("Dec")) {
                s = s.replace("Dec", "dezembro")
            }
        }
        // s is never null here, because every when branch assigns a non-null string.
        return s!!
    }


    override fun onServerFail(requestType: PVServerCallback.RequestType, errorCode: Int) {
        when (requestType) {
            PVServerCallback.RequestType.HANDLE_FRIEND -> {
                LogUtil.e(TAG, "删除好友失败！")
                // The cast throws if this UI was created with a Context that is not an Activity.
                ToastUtil.showToast(context as Activity, R.string.s_failed)
            }
            PVServerCallback.RequestType.QUERY_TOTAL_MEDAL -> {
                LogUtil.e(TAG, "获取奖牌数量失败！")
            }
            else -> {
            }
        }
    }

    /**
     * The two tabs mirror each other: the clicked one gets a white background with user_profile
     * text and shows its panel, while the other tab's colours are swapped and its panel is set to
     * GONE.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.friend_del -> {
                delDialog?.show()
            }

            R.id.tittle_toady_text -> {
                ll_toady_data?.visibility = View.VISIBLE
                ll_medal_data?.visibility = View.GONE
                tittle_toady_text?.setBackgroundResource(R.color.white)
                tittle_toady_text?.setTextColor(context.resources.getColor(R.color.user_profile))
                tittle_medal_text?.setBackgroundResource(R.color.user_profile)
                tittle_medal_text?.setTextColor(context.resources.getColor(R.color.white))
            }

            R.id.tittle_medal_text -> {
                ll_toady_data?.visibility = View.GONE
                ll_medal_data?.visibility = View.VISIBLE

                tittle_toady_text?.setBackgroundResource(R.color.user_profile)
                tittle_toady_text?.setTextColor(context.resources.getColor(R.color.white))
                tittle_medal_text?.setBackgroundResource(R.color.white)
                tittle_medal_text?.setTextColor(context.resources.getColor(R.color.user_profile))
            }
        }
    }

    override fun getID(): String {
        return ID.COMMENUFRIENDSUI
    }

    /**
     * Returns without a bundle, so the leader screen receives no "ddid".
     */
    override fun goBack() {
        back(null)
    }

    /**
     * The parameter shadows the bundle property. The leader screen is shown first, then this UI is
     * deleted from UIManager, the dialog reference is cleared and
     * ApptentiveManager.viewFriendMedalsBack is called.
     */
    fun back(bundle: Bundle?) {
        if (bundle != null) {
            UIManager.changeUI(CommenuLeaderUI::class.java, bundle,false)
        } else {
            UIManager.changeUI(CommenuLeaderUI::class.java,false)
        }
        UIManager.deleteUI(CommenuFriendsUI::class.java)
        delDialog = null
        ApptentiveManager.viewFriendMedalsBack(context)
    }

    companion object{
        /**
         * Used as the tag for every LogUtil.e call in this class.
         */
        val TAG = "好友消息"
    }
}
