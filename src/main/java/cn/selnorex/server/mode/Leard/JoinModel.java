/*
 * Member entry in a join list, with a friendship status code and checks that read it.
 */
package cn.selnorex.server.mode.Leard;

public class JoinModel {

    public int ddId;
    public String accountId;
    public int memberId;
    public String iconUrl;
    public String userName;
    public int gender;
    /**
     * 0 待确定  1 确认  2 拒绝  5 接受邀请
     */
    public int isFriend;

    /**
     * Codes 1 (confirmed) and 5 (accepted invite) both count as friends; any code other than 0, 1,
     * 2 or 5 fails all three checks.
     */
    public boolean isFriend() {
        return isFriend == 1 || isFriend == 5;
    }

    public boolean isFriendPending() {
        return isFriend == 0;
    }
    public boolean isRefused() {
        return isFriend == 2;
    }
}
