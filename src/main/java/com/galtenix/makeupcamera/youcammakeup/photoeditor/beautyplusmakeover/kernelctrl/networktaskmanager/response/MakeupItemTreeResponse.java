/*
 * Builds a tree of categories from the reply's "tree" array, where each node holds an id, a name,
 * item guids and child nodes read recursively through parse. A second constructor wraps one
 * ready-made tree without any reply text. All lists are read-only and fixed once built, and
 * getTree gives the first node or null.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The makeup item tree: categories, each with the guids of its items.
 */
public class MakeupItemTreeResponse extends BaseResponse2 {

    public static final class Tree {
        public final long categoryId;
        public final String name;
        public final List<String> guids;
        public final List<Tree> children;

        public Tree(JSONObject json) {
            // A missing id falls back to -1 and a missing name to the empty string.
            categoryId = json.optLong("categoryId", -1L);
            name = json.optString("name", "");
            List<String> ids = new ArrayList<>();
            JSONArray guidArray = json.optJSONArray("guids");
            if (guidArray != null) {
                for (int i = 0; i < guidArray.length(); ++i) {
                    ids.add(guidArray.optString(i));
                }
            }
            guids = Collections.unmodifiableList(ids);
            // Children go through parse, which builds a Tree for each object, so nested levels are
            // read recursively.
            children = parse(json.optJSONArray("children"));
        }
    }

    private final List<Tree> trees;

    public MakeupItemTreeResponse(String json) throws IOException, JSONException {
        super(json);
        trees = parse(this.json.optJSONArray("tree"));
    }

    // The cache rebuilds a response from its stored root tree.
    public MakeupItemTreeResponse(Tree tree) {
        super();
        // A null tree still makes a one-element list, and getTree then returns that null.
        trees = Collections.singletonList(tree);
    }

    public List<Tree> getTrees() {
        return trees;
    }

    /** The root tree, or null when the reply had none. */
    public Tree getTree() {
        return trees.isEmpty() ? null : trees.get(0);
    }

    static List<Tree> parse(JSONArray array) {
        // Non-object entries are skipped, and a null array gives an empty read-only list.
        List<Tree> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); ++i) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(new Tree(item));
                }
            }
        }
        return Collections.unmodifiableList(list);
    }
}
