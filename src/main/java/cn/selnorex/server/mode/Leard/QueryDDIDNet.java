/*
 * Reply carrying a DD id; ddId is 0 when the reply omits it.
 */
package cn.selnorex.server.mode.Leard;

import cn.selnorex.server.mode.base.BaseResponse;

public class QueryDDIDNet extends BaseResponse {
    public int ddId;
}
