// Stand-in for the host's global login config value object: each setter keeps its value under the
// field's name (see stubs/ in README).
package com.dornemex.eas.base.uiframe.globlelogin;

import java.util.LinkedHashMap;

public class GlobleLoginConfigInfo extends LinkedHashMap<String, Object> {

    public void setDefaultLogin(String defaultLogin) {
        put("defaultLogin", defaultLogin);
    }

    public void setAppId(String appId) {
        put("appId", appId);
    }

    public void setSecret(String secret) {
        put("secret", secret);
    }

    public void setAuthURL(String authURL) {
        put("authURL", authURL);
    }

    public void setOpenIdUrl(String openIdUrl) {
        put("openIdUrl", openIdUrl);
    }

    public void setQrcodeUrl(String qrcodeUrl) {
        put("qrcodeUrl", qrcodeUrl);
    }

    public void setCallBackUrl(String callBackUrl) {
        put("callBackUrl", callBackUrl);
    }

    public void setAuthType(int authType) {
        put("authType", authType);
    }

    public void setErrNum(int errNum) {
        put("errNum", errNum);
    }

    public void setPortalEnableQrcode(boolean portalEnableQrcode) {
        put("portalEnableQrcode", portalEnableQrcode);
    }

    public void setPrivacyStatement(String privacyStatement) {
        put("privacyStatement", privacyStatement);
    }
}
