/*
 * Feedback request holding the user's text, a code, a log name, an email and optional images; each
 * given image string is wrapped in an item that pairs it with a jpg suffix.
 */
package cn.selnorex.server.mode.account;

import cn.selnorex.server.mode.base.BaseRequest;

import java.util.ArrayList;
import java.util.List;

public class FeedBack extends BaseRequest {

    String userInfoId;
    String feedCode;
    String logName;
    String email;
    String opiNion;
    int customerId = 1;
    int answerType = 0;

    List<IconInfo> upLoadIconVoList;

    public FeedBack(String userInfoId,String opiNion,String feedCode,String logName,String email,String [] upLoadIconVoList) {

        this.userInfoId=userInfoId;
        this.opiNion=opiNion;
        this.feedCode=feedCode;
        this.logName=logName;
        this.email=email;
        // A null or empty array leaves the list null, not empty.
        if(upLoadIconVoList!=null&&upLoadIconVoList.length>0){
            this.upLoadIconVoList=new ArrayList<>();
            for(String basePic:upLoadIconVoList){
                IconInfo iconInfo=new IconInfo(basePic);
                this.upLoadIconVoList.add(iconInfo);
            }
        }else {
            this.upLoadIconVoList=null;
        }

    }
    /**
     * Inner, non-static class, so each item also holds a reference to its enclosing FeedBack.
     */
    class IconInfo {
         String iconBASE64;
         String iconSuffix="jpg";

        IconInfo(String s) {
            this.iconBASE64=s;
        }
    }
}
