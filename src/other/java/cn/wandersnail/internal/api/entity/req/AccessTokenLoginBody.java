/*
 * Login request body holding a third-party access token on top of the inherited
 * OpenPlatformUserInfo fields. The token stays null until it is set.
 */
package cn.wandersnail.internal.api.entity.req;

import annotations.Nullable2;

/**
 * 第三方Access Token登录的请求体
 */
public final class AccessTokenLoginBody extends OpenPlatformUserInfo {
    //第三方平台获取到的access token
    @Nullable2
    private String accessToken;

    @Nullable2
    public final String getAccessToken() {
        return accessToken;
    }

    public final void setAccessToken(@Nullable2 String accessToken) {
        this.accessToken = accessToken;
    }
}
