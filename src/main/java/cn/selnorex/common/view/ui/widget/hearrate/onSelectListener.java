/*
 * Receives the selected point's formatted time and heart rate each time the chart draws its
 * selection.
 */
package cn.selnorex.common.view.ui.widget.hearrate;

public interface onSelectListener {
    public void onSelect(String time,int avg);
}
