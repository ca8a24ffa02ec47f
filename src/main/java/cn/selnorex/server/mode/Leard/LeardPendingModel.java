/*
 * Plain data holder for a pending member: ids, icon URL and user name.
 */
package cn.selnorex.server.mode.Leard;

public class LeardPendingModel {

    public int ddId;
    public int memberId;
    public String iconUrl;
    public String userName;
}
