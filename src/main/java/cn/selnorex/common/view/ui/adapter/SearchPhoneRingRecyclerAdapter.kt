package cn.selnorex.common.view.ui.adapter

import cn.selnorex.common.PublicConstant

/** 找手机铃声单选列表: 与设置列表相同, 每行带单选 (isCheck 0 为选中) */
class SearchPhoneRingRecyclerAdapter : SettingTypeRecyclerAdapter(PublicConstant.ADAPTER_UI_PAIR_WATCH_TYPE)
