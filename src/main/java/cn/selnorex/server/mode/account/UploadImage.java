/*
 * Request carrying an image string and its suffix for one user.
 */
package cn.selnorex.server.mode.account;

import cn.selnorex.server.mode.base.BaseRequest;

public class UploadImage extends BaseRequest{
    private String userInfoId;
    private String image;
    private String imageSuffix;
    /**
     * The userId argument is stored in the userInfoId field.
     */
    public UploadImage(String userId, String image, String imageSuffix) {
        this.userInfoId = userId;
        this.image = image;
        this.imageSuffix = imageSuffix;
    }
}
