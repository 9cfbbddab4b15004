/*
 * Builds a request for result pages by activity code, whose URL comes from NetworkManager's init
 * response rather than YMKNetworkAPI. Building the request blocks on NetworkManager.initTask()
 * until it finishes, so get() should not run on a thread that init itself waits on. The converter
 * builds a GetResultPagesResponse from the reply text.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import com.cyberlink.beautycircle.model.network.NetworkManager;
import com.cyberlink.uma.internal.Exceptions;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetResultPagesResponse;
import com.pf.common.network.RequestBuilder;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.Log;
import com.pf.common.utility.TextParser;

import java.util.Objects;
import java.util.concurrent.ExecutionException;

class ResultPagesRequests {
    static RequestBuilder createResultPagesRequest(Iterable<String> iterable) {
        return () -> {
            return buildResultPagesRequest(iterable);
        };
    }

    private static TextParser buildResultPagesRequest(Iterable<String> iterable) {
        // str stays empty unless the init response and its post section are both present.
        String str = "";
        try {
            // The URL comes from the network init response, so wait for it first
            NetworkManager.initTask().get();
            // A missing init response or post section is not treated as an error, so building
            // continues with the default URL.
            if (!(NetworkManager.initResponse == null || NetworkManager.initResponse.post == null)) {
                str = NetworkManager.initResponse.post.listPostByLookAct;
            }
        } catch (InterruptedException | ExecutionException | NullPointerException e) {
            Log.d("GetResultPages", "", e);
            if (e instanceof InterruptedException) {
                // Catching InterruptedException clears the thread's interrupt flag, so it is set
                // again here for callers up the stack.
                Thread.currentThread().interrupt();
            }
            throw Objects.requireNonNull(Exceptions.propagate(e));
        }
        TextParser textParser = new TextParser(str);
        for (String str2 : iterable) {
            // add is called once with the actCode key for each code. An empty iterable leaves only
            // the URL.
            textParser.add("actCode", str2);
        }
        return textParser;
    }

    static ResponseConverter<GetResultPagesResponse> createResultPagesResponseConverter() {
        // The lambda implements ResponseConverter's single abstract method and hands the text to
        // parseResultPages.
        return str -> {
            return parseResultPages(str);
        };
    }

    private static GetResultPagesResponse parseResultPages(String str) {
        try {
            return new GetResultPagesResponse(str);
        } catch (Throwable th) {
            throw Objects.requireNonNull(Exceptions.propagate(th));
        }
    }
}
