// Stand-in for the outside library com.cyberlink.beautycircle (shop): the signed-in shop user and the web cookies of the shop pages.
package com.cyberlink.beautycircle.utility;

public class ShopSession {

    /** Who is signed in to the shop. */
    public static class Credentials {
        private final String userId;
        private final String token;

        public Credentials(String userId, String token) {
            this.userId = userId;
            this.token = token;
        }

        public String getUserId() {
            return userId;
        }

        public String getToken() {
            return token;
        }
    }

    private Credentials credentials;
    private String cookies = "";

    /** Null while nobody is signed in to the shop (always, without the shop server). */
    public Credentials getCredentials() {
        return credentials;
    }

    public void setCredentials(Credentials credentials) {
        this.credentials = credentials;
    }

    public String getCookies() {
        return cookies;
    }

    public void setCookies(String cookies) {
        this.cookies = cookies != null ? cookies : "";
    }
}
