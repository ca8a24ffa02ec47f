/*
 * A LitePal entity for one day of heart rate, with a getter and setter for each column. MDB looks
 * rows up by date, merges detail and submit through DBUtil, and recomputes avg on every save.
 */
package cn.selnorex.db.mode;

import org.litepal.crud.LitePalSupport;

/** 一天的心率：detail/submit 为 "5分钟时段序号&平均值,"（submit 为手表同步来的部分），avg 为全天平均 */
public class HeartRateDB extends LitePalSupport {
    private String date;
    private String detail;
    private String submit;
    private int avg;

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getDetail() { return detail; }
    public void setDetail(String detail) { this.detail = detail; }
    public String getSubmit() { return submit; }
    public void setSubmit(String submit) { this.submit = submit; }
    public int getAvg() { return avg; }
    public void setAvg(int avg) { this.avg = avg; }
}
