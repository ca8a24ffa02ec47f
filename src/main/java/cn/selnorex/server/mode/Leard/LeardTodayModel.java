/*
 * Serializable data holder for one member's daily activity figures, praise state and profile
 * details; update time and data date are kept as strings.
 */
package cn.selnorex.server.mode.Leard;

import java.io.Serializable;

public class LeardTodayModel implements Serializable{

    public int memberId;
    public int ddId;
    public float sportsCalorie;
    public float sportsDistance;
    public float activeTime;
    public int sportsStep;
    public int isPraise;
    public int praiseCount;
    public String iconUrl;
    public String userName;
    public int gender;
    public String updateTime;
    public String dataDate;
}
