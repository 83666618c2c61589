/*
 * Immutable holder for the token and user identity a third-party platform returns after
 * authorisation. Instances are made only through the nested Builder: the Builder takes the token
 * in its constructor, collects optional values through chained with-methods, and build() copies
 * them into a new AuthResult whose fields are all final.
 */
package com.baidu.game.publish.base.account.third;

/**
 * 第三方平台用户信息.
 */
public class AuthResult {

    /**
     * 第三方授权令牌
     */
    private final String token;

    /**
     * auth secret
     */
    private final String secret;

    /**
     * 第三方平台的用户邮箱
     */
    private final String email;
    /**
     * 第三方平台的用户名称
     */
    private final String userName;
    /**
     * 第三方平台的用户id
     */
    private final String userId;

    /**
     * Private, so instances come only from Builder.build(). Each builder field is copied once, so
     * later changes to the same builder do not alter a result that was already built.
     */
    private AuthResult(Builder builder) {
        token = builder.token;
        secret = builder.secret;
        email = builder.email;
        userName = builder.userName;
        userId = builder.userId;
    }

    public String getToken() {
        return token;
    }

    public String getSecret() {
        return secret;
    }
    public String getUserName(){
        return userName;
    }
    public String getUserId(){
        return userId;
    }

    @Override
    public String toString() {
        return "ThirdUser{" +
                "token='" + token + '\'' +
                ", secret='" + secret + '\'' +
                ", email='" + email + '\'' +
                ", userName='" + userName + '\'' +
                ", userId='" + userId + '\'' +
                '}';
    }

    /**
     * 第三方用户对象构造器
     */
    public static class Builder {
        private final String token;
        private String secret;
        private String userName;
        private String email;
        private String userId;

        /**
         * The token is the one value the builder requires and it cannot change afterwards. The
         * with-methods return this so they can be chained before build().
         */
        public Builder(String token) {
            this.token = token;
        }

        public Builder withUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public Builder withUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder withSecret(String secret) {
            this.secret = secret;
            return this;
        }

        public Builder withEmail(String email) {
            this.email = email;
            return this;
        }

        public AuthResult build() {
            return new AuthResult(this);
        }

    }
}
