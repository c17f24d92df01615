package io.rong.imkit.userInfoCache;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.PublicServiceProfile;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the RongCloud IM kit's RongUserInfoManager (not served on Maven Central): cached user
 * infos, asking the app's UserInfoProvider on a miss, and known public service profiles.
 */
public class RongUserInfoManager {

    private static RongUserInfoManager instance = new RongUserInfoManager();

    private final Map<String, UserInfo> userInfos = new HashMap<>();
    private final Map<String, PublicServiceProfile> profiles = new HashMap<>();
    private RongIM.UserInfoProvider userInfoProvider;
    private boolean isCacheUserInfo;

    public static void init() {
        instance = new RongUserInfoManager();
    }

    public static RongUserInfoManager getInstance() {
        return instance;
    }

    public void setUserInfoProvider(RongIM.UserInfoProvider provider, boolean isCacheUserInfo) {
        this.userInfoProvider = provider;
        this.isCacheUserInfo = isCacheUserInfo;
    }

    public UserInfo getUserInfo(String userId) {
        UserInfo userInfo = userInfos.get(userId);
        if (userInfo == null && userInfoProvider != null) {
            userInfo = userInfoProvider.getUserInfo(userId);
            if (userInfo != null && isCacheUserInfo) userInfos.put(userId, userInfo);
        }
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        userInfos.put(userInfo.getUserId(), userInfo);
    }

    public PublicServiceProfile getPublicServiceProfile(Conversation.PublicServiceType type, String targetId) {
        return profiles.get(type + "/" + targetId);
    }

    public void setPublicServiceProfile(PublicServiceProfile profile) {
        profiles.put(profile.getPublicServiceType() + "/" + profile.getTargetId(), profile);
    }
}
