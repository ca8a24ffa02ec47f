/*
 * City search reply. Place keeps the JSON spelling place_id because Gson matches key names
 * exactly. toString prints place_id:description.
 */
package cn.selnorex.server.mode.device;

import cn.selnorex.server.mode.base.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class GetCityListNet extends BaseResponse {
    public List<Place> placeList = new ArrayList<>();

    public static class Place {
        public String place_id;
        public String description;

        @Override
        public String toString() {
            return place_id + ":" + description;
        }
    }
}
