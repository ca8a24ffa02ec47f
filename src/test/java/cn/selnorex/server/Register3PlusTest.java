package cn.selnorex.server;

import static org.junit.Assert.assertEquals;

import cn.selnorex.server.threeplus.Register3Plus;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Register3PlusTest {

    @Test
    public void registerBodyCarriesProfileAndBuildAppId() {
        ServerVal.appId = 0;
        ServerVal.isRelease = true;
        JsonObject body = new Gson().toJsonTree(new Register3Plus("a@b.com", Register3Plus.ACCOUNT_TYPE_EMAIL,
                "123456", "Ann", 1, 170.0, 0, 60.5, 0, 946684800000L)).getAsJsonObject();
        assertEquals(97, body.get("appId").getAsInt());
        assertEquals("Ann", body.get("nickname").getAsString());
        assertEquals(0, body.getAsJsonObject("extendParams").get("needMsg").getAsInt());
        ServerVal.isRelease = false;
        assertEquals(42, new Gson().toJsonTree(new Register3Plus("a@b.com", 111, "x")).getAsJsonObject().get("appId").getAsInt());
    }
}
