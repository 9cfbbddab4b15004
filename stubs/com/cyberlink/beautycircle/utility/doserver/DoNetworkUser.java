// Stand-in for the outside library com.cyberlink.beautycircle (video calling server "doserver"): users' call records,
// ratings and gifts as the server keeps them (see DoServer); claiming a gift needs the real gift server, so it fails.
package com.cyberlink.beautycircle.utility.doserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.pf.common.utility.PromisedTask;

import java.util.ArrayList;
import java.util.List;

public final class DoNetworkUser {

    /** A server answer; the result is null when the server had nothing for the request. */
    public static class Result<T> {
        private final T result;
        private final List<String> reviews;

        public Result(T result) {
            this(result, null);
        }

        Result(T result, List<String> reviews) {
            this.result = result;
            this.reviews = reviews;
        }

        public T getResult() {
            return result;
        }

        /** What customers wrote about their calls, for a reviews answer. */
        public List<String> getReviews() {
            return reviews;
        }
    }

    /** How a user's calls were rated. */
    public static class Stats {
        private int rateCount;
        private long totalRate;

        public int getRateCount() {
            return rateCount;
        }

        public long getTotalRate() {
            return totalRate;
        }
    }

    /** An advisor the user has called. */
    public static class BAInfo {
        private long userId;
        private String name = "";

        public long getUserId() {
            return userId;
        }

        public String getName() {
            return name;
        }
    }

    /** What sets a gift group off: its kind and the event. */
    public static class Trigger {
        private String type = "";
        private String on = "";

        public String getType() {
            return type;
        }

        public String getOn() {
            return on;
        }
    }

    public static class GiftGroup {
        private long id;
        private Trigger trigger;
        private List<GiftDetail> gifts = new ArrayList<>();

        public long getId() {
            return id;
        }

        public Trigger getTrigger() {
            return trigger;
        }
    }

    /** When a gift is given: on the user's n-th time. */
    public static class Condition {
        private int times;

        public int getTimes() {
            return times;
        }
    }

    /** A gift the server offers a user, and what it is worth. */
    public static class GiftDetail {
        private long id;
        private Info info = new Info();
        private Condition condition;
        private boolean claimed;

        public long getId() {
            return id;
        }

        public Info getInfo() {
            return info;
        }

        public Condition getCondition() {
            return condition;
        }

        public boolean isClaimed() {
            return claimed;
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

    /** The user's rating figures; none when the server keeps none for the user. */
    public static PromisedTask<Long, Void, Result<Stats>> getUserStats(long userId) {
        return new PromisedTask<Long, Void, Result<Stats>>() {
            @Override
            protected Result<Stats> run(Long id) throws TaskError {
                JsonElement stats = userEntry("stats", id);
                return new Result<>(stats == null ? null : DoServer.GSON.fromJson(stats, Stats.class));
            }
        }.execute(userId);
    }

    /** The advisors the user called, newest first, a page at a time. */
    public static PromisedTask<Long, Void, Result<List<BAInfo>>> listCalledBA(long userId, int page, String next, boolean refresh) {
        return new PromisedTask<Long, Void, Result<List<BAInfo>>>() {
            @Override
            protected Result<List<BAInfo>> run(Long id) throws TaskError {
                JsonElement called = userEntry("calledAdvisors", id);
                return new Result<>(called == null ? new ArrayList<BAInfo>()
                        : DoServer.GSON.<List<BAInfo>>fromJson(called, new TypeToken<List<BAInfo>>() {}.getType()));
            }
        }.execute(userId);
    }

    public static PromisedTask<Void, Void, Result<List<GiftGroup>>> listGiftGroups() {
        return new PromisedTask<Void, Void, Result<List<GiftGroup>>>() {
            @Override
            protected Result<List<GiftGroup>> run(Void unused) throws TaskError {
                return new Result<>(giftGroups());
            }
        }.execute(null);
    }

    /** The gifts of the group, as offered to the user. */
    public static PromisedTask<Long, Void, Result<List<GiftDetail>>> getGiftDetail(long groupId, Long userId) {
        return new PromisedTask<Long, Void, Result<List<GiftDetail>>>() {
            @Override
            protected Result<List<GiftDetail>> run(Long id) throws TaskError {
                for (GiftGroup group : giftGroups()) {
                    if (group.id == id) {
                        return new Result<>(group.gifts);
                    }
                }
                return new Result<>(null);
            }
        }.execute(groupId);
    }

    /** What customers wrote about their calls. */
    public static PromisedTask<Long, Void, Result<Void>> getCustomerReviews(Long userId) {
        return new PromisedTask<Long, Void, Result<Void>>() {
            @Override
            protected Result<Void> run(Long id) throws TaskError {
                JsonObject reply = DoServer.fetch();
                List<String> reviews = reply.has("reviews")
                        ? DoServer.GSON.<List<String>>fromJson(reply.get("reviews"), new TypeToken<List<String>>() {}.getType())
                        : null;
                return new Result<>(null, reviews);
            }
        }.execute(userId);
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

    private static List<GiftGroup> giftGroups() throws PromisedTask.TaskError {
        JsonObject reply = DoServer.fetch();
        return reply.has("giftGroups")
                ? DoServer.GSON.<List<GiftGroup>>fromJson(reply.get("giftGroups"), new TypeToken<List<GiftGroup>>() {}.getType())
                : new ArrayList<GiftGroup>();
    }

    // The server keeps per-user records under the user's id.
    private static JsonElement userEntry(String key, long userId) throws PromisedTask.TaskError {
        JsonObject reply = DoServer.fetch();
        if (!reply.has(key)) {
            return null;
        }
        JsonObject byUser = reply.getAsJsonObject(key);
        return byUser.get(String.valueOf(userId));
    }
}
