package cn.selnorex.server.mode.Leard;

/**
 * 待添加的好友（memberId 为好友关系的 id）
 */
public class FriendInfoModel extends LeardPendingModel {
}
