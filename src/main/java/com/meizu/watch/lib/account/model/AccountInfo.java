package com.meizu.watch.lib.account.model;

/**
 * One signed-in account, as AccountManager builds it and AccountDatabase stores it. The member
 * names are kept as the code uses them; what each holds:
 * <ul>
 * <li>userId: the row id in the account table (_id)</li>
 * <li>accessToken: the account type tag, e.g. "com.meizu.account" (column type)</li>
 * <li>avatar: the access token (column token)</li>
 * <li>email: the refresh token (column refresh_token)</li>
 * <li>refreshToken: the account name (column account_name)</li>
 * <li>openId: the nickname (column nick_name)</li>
 * <li>nickname: the avatar image URL (column icon_url)</li>
 * <li>unionId: the user's id at the sign-in service: uid, openid or open_id (column userid)</li>
 * <li>expireTime: the token expiry (column expiration_time)</li>
 * <li>extra: WeChat's unionid</li>
 * <li>balance: the e-mail or phone the user signed in with; it is the account name</li>
 * </ul>
 */
public class AccountInfo {
    private int userId;
    private String accessToken;
    private String avatar;
    private String email;
    private String refreshToken;
    private String openId;
    private String nickname;
    private String unionId;
    private long expireTime;
    private String extra;

    public AccountInfo() {
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * The type tag, the same value as getAccessToken().
     */
    public String getAccountType() {
        return accessToken;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    /**
     * The sign-in name is the account name, so it is stored in the account_name column.
     */
    public void setBalance(String balance) {
        this.refreshToken = balance;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Copies every field the other account has set (non-null strings, non-zero numbers) into this
     * one; the rest stays as it is.
     */
    public void merge(AccountInfo other) {
        if (other == null) {
            return;
        }
        if (other.userId != 0) {
            userId = other.userId;
        }
        if (other.accessToken != null) {
            accessToken = other.accessToken;
        }
        if (other.avatar != null) {
            avatar = other.avatar;
        }
        if (other.email != null) {
            email = other.email;
        }
        if (other.refreshToken != null) {
            refreshToken = other.refreshToken;
        }
        if (other.openId != null) {
            openId = other.openId;
        }
        if (other.nickname != null) {
            nickname = other.nickname;
        }
        if (other.unionId != null) {
            unionId = other.unionId;
        }
        if (other.expireTime != 0) {
            expireTime = other.expireTime;
        }
        if (other.extra != null) {
            extra = other.extra;
        }
    }
}
