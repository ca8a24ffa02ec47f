/*
 * Shows a white CalendarView in a full-width popup. Picking a day closes the popup and hands back
 * a Calendar with that date. When the date limit is on, days after the moment of construction
 * cannot be picked.
 */
package cn.selnorex.common.view.ui.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.PopupWindow;

import java.util.Calendar;

/** 选日期的弹窗: 选中一天即回调并关闭; isLimitToday 时不能选今天以后 */
public class SelectDatePopupWindow extends PopupWindow {

    public interface CallBack {
        void callBack(Calendar calendar);
    }

    public SelectDatePopupWindow(Context context, Calendar calendar, int sportType, boolean isLimitToday, CallBack callBack) {
        super(context);
        CalendarView calendarView = new CalendarView(context);
        calendarView.setBackgroundColor(0xFFFFFFFF);
        // Jumps to the given date without animation and centres it.
        if (calendar != null) calendarView.setDate(calendar.getTimeInMillis(), false, true);
        // The maximum is fixed when the popup is built; it does not move forward while the popup
        // stays open.
        if (isLimitToday) calendarView.setMaxDate(System.currentTimeMillis());
        calendarView.setOnDateChangeListener((view, year, month, day) -> {
            // Cloning keeps the time of day from the given calendar, and only year, month and day
            // are replaced. CalendarView's month is zero-based, like Calendar.set.
            Calendar selected = calendar != null ? (Calendar) calendar.clone() : Calendar.getInstance();
            selected.set(year, month, day);
            // The popup closes before the callback runs, so the callback may open another popup.
            dismiss();
            if (callBack != null) callBack.callBack(selected);
        });
        setContentView(calendarView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // ColorDrawable(0) is fully transparent, so only the calendar's own white shows.
        setBackgroundDrawable(new ColorDrawable(0));
    }
}
