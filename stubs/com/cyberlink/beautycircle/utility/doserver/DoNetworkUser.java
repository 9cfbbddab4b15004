// Stand-in for the outside library com.cyberlink.beautycircle (video calling server "doserver"): user gifts; without the server a claim fails.
package com.cyberlink.beautycircle.utility.doserver;

import com.pf.common.utility.PromisedTask;

public final class DoNetworkUser {

    /** A gift the server offers a user, and what it is worth. */
    public static class GiftDetail {
        private long id;
        private Info info = new Info();

        public long getId() {
            return id;
        }

        public Info getInfo() {
            return info;
        }
    }

    public static class Info {
        private long amount;
        private String imageUrl = "";
        private String title = "";
        private String description = "";

        public long getAmount() {
            return amount;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }
    }

    private DoNetworkUser() {
    }

    /** Claims a gift for the signed-in user; fails, as no gift server is reachable. */
    public static PromisedTask<Long, Void, Void> claimGift(String accountToken, long giftId) {
        return new PromisedTask<Long, Void, Void>() {
            @Override
            protected Void run(Long id) throws TaskError {
                throw new TaskError().withMessage("gift server unavailable, gift " + id);
            }
        }.execute(giftId);
    }
}
