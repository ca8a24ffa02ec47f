/*
 * A LitePal entity holding one account's height and weight display text, plus four wheel
 * positions: two for height and two for weight. MDB reads the row by accountId and saves it by
 * matching on that id. The snake-case field names carry through to the getters and setters.
 */
package cn.selnorex.db.mode;

import org.litepal.crud.LitePalSupport;

/** 每个账号的身高体重显示值及滚轮位置，unit 0 公制 / 1 英制 */
public class HeightWeightDB extends LitePalSupport {
    private String accountId;
    private int unit;
    private String heightValue;
    private String weightValue;
    private int h_left_pos;
    private int h_right_pos;
    private int w_left_pos;
    private int w_right_pos;

    /**
     * A no-argument constructor lets rows be built by reflection, as LitePal does when it reads
     * query results.
     */
    public HeightWeightDB() {
    }

    public HeightWeightDB(String accountId, Integer unit, String heightValue, String weightValue,
                          int hLeftPos, int hRightPos, int wLeftPos, int wRightPos) {
        this.accountId = accountId;
        // A boxed unit lets callers pass null, which is stored as 0.
        this.unit = unit == null ? 0 : unit;
        this.heightValue = heightValue;
        this.weightValue = weightValue;
        // The camelCase parameters map to the snake-case fields in order: height left, height
        // right, weight left, weight right.
        h_left_pos = hLeftPos;
        h_right_pos = hRightPos;
        w_left_pos = wLeftPos;
        w_right_pos = wRightPos;
    }

    public String getAccountId() { return accountId; }
    public void setAccountId(String accountId) { this.accountId = accountId; }
    public int getUnit() { return unit; }
    public void setUnit(int unit) { this.unit = unit; }
    public String getHeightValue() { return heightValue; }
    public void setHeightValue(String heightValue) { this.heightValue = heightValue; }
    public String getWeightValue() { return weightValue; }
    public void setWeightValue(String weightValue) { this.weightValue = weightValue; }
    public int getH_left_pos() { return h_left_pos; }
    public void setH_left_pos(int h_left_pos) { this.h_left_pos = h_left_pos; }
    public int getH_right_pos() { return h_right_pos; }
    public void setH_right_pos(int h_right_pos) { this.h_right_pos = h_right_pos; }
    public int getW_left_pos() { return w_left_pos; }
    public void setW_left_pos(int w_left_pos) { this.w_left_pos = w_left_pos; }
    public int getW_right_pos() { return w_right_pos; }
    public void setW_right_pos(int w_right_pos) { this.w_right_pos = w_right_pos; }
}
