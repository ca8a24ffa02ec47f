/*
 * Online watch-face reply: each entry has a numeric id and an image URL string, and the list stays
 * empty when the key is absent.
 */
package cn.selnorex.server.mode.device;

import cn.selnorex.server.mode.base.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class GetWatchFaceListNet extends BaseResponse {
    public List<WatchFace> watchFaces = new ArrayList<>();

    public static class WatchFace {
        public int id;
        public String imageUrl;
    }
}
