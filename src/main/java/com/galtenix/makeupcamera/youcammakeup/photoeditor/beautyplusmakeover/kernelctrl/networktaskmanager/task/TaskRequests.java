/*
 * Pairs a request builder with a reply parser for each of four task endpoints. Every request
 * starts from the endpoint's URL, adds the shared basic parameters and the language, and for the
 * statuses and details calls also the task ids joined by commas. Each converter hands the body to
 * a response constructor and rethrows whatever that constructor throws through Unchecked.of.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.task;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.Value;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities.CollectionUtils;
import com.pf.common.network.ParamsProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.TextParser;
import com.pf.common.utility.Unchecked;

import java.util.Collection;

/**
 * Requests of the reward tasks: the list, the state of some tasks, their details, and what they
 * unlocked.
 */
public final class TaskRequests {

    /** Parses one reply; the constructors of the task replies throw checked exceptions. */
    private interface Parser<T> {
        /**
         * Lets a constructor reference such as TaskListResponse::new act as a converter although
         * it declares IOException and JSONException.
         */
        T parse(String body) throws Exception;
    }

    private TaskRequests() {
    }

    private static ParamsProvider request(final String url, final Collection<String> taskIds) {
        // The parameters are built each time the provider runs, so the language is the one current
        // when it runs, not when the provider was made.
        return () -> {
            TextParser params = new TextParser(url);
            YMKNetworkAPI.addBasicParams(params);
            params.add("lang", Value.getLanguage());
            // Null marks the list and unlock-state calls, which send no taskIds. An empty
            // collection still sends the parameter, with an empty value. For example, ids ["a",
            // "b"] give taskIds=a,b.
            if (taskIds != null) {
                params.add("taskIds", CollectionUtils.join(taskIds));
            }
            return params;
        };
    }

    private static <T> ResponseConverter<T> converter(final Parser<T> parser) {
        return body -> {
            try {
                // Any exception from the constructor, checked or not, leaves through Unchecked.of.
                return parser.parse(body);
            } catch (Exception e) {
                throw Unchecked.of(e);
            }
        };
    }

    public static ParamsProvider createTaskListRequest() {
        // Only the basic parameters and lang are sent.
        return request(YMKNetworkAPI.getTaskListUrl(), null);
    }

    public static ResponseConverter<TaskListResponse> createTaskListConverter() {
        return converter(TaskListResponse::new);
    }

    public static ParamsProvider createTaskStatusesRequest(Collection<String> taskIds) {
        return request(YMKNetworkAPI.getTaskStatusesUrl(), taskIds);
    }

    public static ResponseConverter<TaskStatusesResponse> createTaskStatusesConverter() {
        return converter(TaskStatusesResponse::new);
    }

    public static ParamsProvider createTaskDetailsRequest(Collection<String> taskIds) {
        return request(YMKNetworkAPI.getTaskDetailsUrl(), taskIds);
    }

    public static ResponseConverter<TaskDetailsResponse> createTaskDetailsConverter() {
        return converter(TaskDetailsResponse::new);
    }

    public static ParamsProvider createUnlockStateRequest() {
        return request(YMKNetworkAPI.getUnlockStateUrl(), null);
    }

    public static ResponseConverter<UnlockStateResponse> createUnlockStateConverter() {
        return converter(UnlockStateResponse::new);
    }
}
