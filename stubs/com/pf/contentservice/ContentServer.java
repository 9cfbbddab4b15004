// Stand-in for the outside content service the app downloads SKUs, looks, templates, banners and notices from.
package com.pf.contentservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * A small HTTP server on 127.0.0.1 that answers the app's content requests (/service/V2/<name>)
 * from JSON files in a content folder: each request's parameters pick, filter and page the
 * entries of a collection file (skus.json, banners.json, notices.json...). Files under
 * "files/" are served as they are, for downloads, and a folder there as "folder.zip";
 * "/swatch/RRGGBB.png" is a one-colour thumbnail. Writes (activations, uploads, e-mails) are
 * kept in memory, see {@link #getReceived()}.
 */
public final class ContentServer {

    /** How one endpoint reads its collection. */
    private static final class Endpoint {
        final String collection;
        final String resultKey;
        // request parameter -> entry field; an entry is kept when its field is one of the values
        final Map<String, String> filters = new LinkedHashMap<>();
        boolean paged;
        boolean single;
        String countKey;

        Endpoint(String collection, String resultKey) {
            this.collection = collection;
            this.resultKey = resultKey;
        }

        Endpoint filter(String param, String field) {
            filters.put(param, field);
            return this;
        }

        /** The first matching entry's fields make up the reply. */
        Endpoint single() {
            this.single = true;
            return this;
        }

        Endpoint paged(String countKey) {
            this.paged = true;
            this.countKey = countKey;
            return this;
        }
    }

    /** One write the app sent: the endpoint and its parameters. */
    public static final class Received {
        public final String endpoint;
        public final Map<String, List<String>> params;

        Received(String endpoint, Map<String, List<String>> params) {
            this.endpoint = endpoint;
            this.params = Collections.unmodifiableMap(params);
        }
    }

    private static final String SERVICE_PATH = "/service/V2/";
    private static final Map<String, Endpoint> ENDPOINTS = new HashMap<>();
    private static final Set<String> WRITES = new LinkedHashSet<>();

    static {
        ENDPOINTS.put("banner", new Endpoint("banners", "result").filter("adUnitIDs", "type").filter("brandId", "brandId"));
        ENDPOINTS.put("adUnit", new Endpoint("banners", "result").filter("adUnitIDs", "type"));
        ENDPOINTS.put("adUnits", new Endpoint("banners", "result").filter("adUnitIDs", "type"));
        ENDPOINTS.put("listNotice", new Endpoint("notices", "notices").filter("lang", "lang").paged("totalCount"));
        ENDPOINTS.put("skus", new Endpoint("skus", "skus").filter("guids", "skuGUID").filter("type", "type").filter("brandId", "brandId"));
        ENDPOINTS.put("skusMainBody", ENDPOINTS.get("skus"));
        ENDPOINTS.put("skuByGuidsV2", ENDPOINTS.get("skus"));
        ENDPOINTS.put("skuTree", new Endpoint("skus", "skus").filter("type", "type").filter("brandId", "brandId"));
        ENDPOINTS.put("skuSetList", new Endpoint("sku_sets", "skuSets").filter("guids", "skuSetGUID").filter("type", "type"));
        ENDPOINTS.put("skuSet", ENDPOINTS.get("skuSetList"));
        ENDPOINTS.put("makeupItemByGuids", new Endpoint("makeup_items", "results").filter("guids", "guid"));
        ENDPOINTS.put("makeupItems", new Endpoint("makeup_items", "results").filter("mkIds", "id"));
        ENDPOINTS.put("makeupIds", ENDPOINTS.get("makeupItems"));
        ENDPOINTS.put("makeupItemList", new Endpoint("makeup_items", "results").filter("categoryId", "categoryId").filter("type", "type").paged("totalSize"));
        ENDPOINTS.put("names", new Endpoint("makeup_items", "results").filter("names", "name"));
        ENDPOINTS.put("category", new Endpoint("categories", "categoryList").filter("categoryIds", "categoryId"));
        ENDPOINTS.put("ids", new Endpoint("templates", "results").filter("ids", "guid"));
        ENDPOINTS.put("listTemplate", new Endpoint("templates", "templates").filter("categoryId", "categoryId").filter("categorytype", "type").filter("brandId", "brandId").paged("totalCount"));
        ENDPOINTS.put("templateByGuids", new Endpoint("templates", "templates").filter("guids", "guid").paged("totalCount"));
        ENDPOINTS.put("content", new Endpoint("look_categories", "categoryList").paged("totalCount"));
        // The category address with one categoryId lists that category's films.
        ENDPOINTS.put("categoryFilms", new Endpoint("films", "filmList").filter("categoryId", "categoryId").paged("totalCount"));
        ENDPOINTS.put("makeupCollection", new Endpoint("makeup_collections", "result").filter("guids", "guid").filter("type", "type"));
        ENDPOINTS.put("customer", new Endpoint("customers", "results").filter("customerIds", "customerId"));
        ENDPOINTS.put("brandSettings", new Endpoint("brands", "brandList").filter("brandIds", "brandId"));
        ENDPOINTS.put("brandStore", new Endpoint("store_settings", null).filter("brandId", "brandId").filter("storeId", "storeId").single());
        ENDPOINTS.put("listBrand", new Endpoint("brands", "result").filter("accountId", "accounts"));
        ENDPOINTS.put("eventItems", new Endpoint("templates", "templates").filter("eventId", "eventId").filter("type", "type").filter("brandId", "brandId").paged("totalCount"));
        ENDPOINTS.put("taskList", new Endpoint("tasks", "tasks"));
        ENDPOINTS.put("taskStatuses", new Endpoint("tasks", "tasks").filter("taskIds", "taskId"));
        ENDPOINTS.put("taskDetails", new Endpoint("tasks", "tasks").filter("taskIds", "taskId"));
        ENDPOINTS.put("promotionPages", new Endpoint("promotion_pages", "results").filter("ids", "id"));
        ENDPOINTS.put("barcode", new Endpoint("barcodes", "results").filter("barcodes", "barcode"));
        ENDPOINTS.put("replacedEcLink", new Endpoint("ec_links", "links").filter("ids", "id"));
        ENDPOINTS.put("products", new Endpoint("products", "products"));
        ENDPOINTS.put("productInfo", new Endpoint("product_info", "results"));
        ENDPOINTS.put("events", new Endpoint("events", "results").filter("eventIds", "eventId"));
        ENDPOINTS.put("contest", new Endpoint("contests", "results").filter("guid", "guid").filter("type", "type"));
        // The skin diary: each user's records, and the skin care brands and products it recommends.
        ENDPOINTS.put("skinRecords", new Endpoint("skin_records", "records").filter("userId", "userId"));
        ENDPOINTS.put("acneRecords", new Endpoint("acne_records", "records").filter("userId", "userId"));
        ENDPOINTS.put("skincareBrands", new Endpoint("skincare_brands", "brands").filter("ids", "id"));
        ENDPOINTS.put("skincareProducts", new Endpoint("skincare_products", "products").filter("ids", "id"));
        Collections.addAll(WRITES, "brandPayload", "uploadSkuSet", "switchBrand", "sendEmail", "receiveEmail", "emailPayload",
                "envPayload", "payloadEnv", "uploadZip", "uploadFile", "phoneFlag", "heartbeat", "deleteAcneRecord");
    }

    private final File contentDir;
    private final HttpServer server;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final List<Received> received = new CopyOnWriteArrayList<>();
    // Every path asked, in order: endpoint names of the service, "files/..." of downloads.
    private final List<String> asked = new CopyOnWriteArrayList<>();
    // Uploaded file parts by id, served back under /uploads/<id>.
    private final Map<String, byte[]> uploads = new java.util.concurrent.ConcurrentHashMap<>();

    /** Listens on 127.0.0.1:port (0 picks a free port); call start(). */
    public ContentServer(File contentDir, int port) throws IOException {
        this.contentDir = contentDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
    }

    public ContentServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** What to set as the app's content host (the ymk.content.host setting). */
    public String getHost() {
        return "http://127.0.0.1:" + getPort();
    }

    public List<Received> getReceived() {
        return Collections.unmodifiableList(received);
    }

    public List<String> getAsked() {
        return Collections.unmodifiableList(asked);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            asked.add(path.startsWith(SERVICE_PATH) ? path.substring(SERVICE_PATH.length()) : path.substring(1));
            if (path.startsWith("/files/")) {
                serveFile(exchange, path.substring("/files/".length()));
                return;
            }
            if (path.startsWith("/swatch/")) {
                serveSwatch(exchange, path.substring("/swatch/".length()));
                return;
            }
            if (path.startsWith("/uploads/")) {
                byte[] body = uploads.get(path.substring("/uploads/".length()));
                if (body == null) {
                    send(exchange, 404, error("NOTFOUND", path));
                } else {
                    exchange.sendResponseHeaders(200, body.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                }
                return;
            }
            if (path.equals("/qrcode")) {
                serveQrCode(exchange, first(readParams(exchange), "url"));
                return;
            }
            if (path.equals("/api/look-transfer")) {
                send(exchange, 200, lookTransfer(readParams(exchange)));
                return;
            }
            if (!path.startsWith(SERVICE_PATH)) {
                send(exchange, 404, error("NOTFOUND", "unknown path " + path));
                return;
            }
            String name = path.substring(SERVICE_PATH.length());
            Map<String, List<String>> params = readParams(exchange);
            send(exchange, 200, answer(name, params));
        } catch (RuntimeException | IOException e) {
            send(exchange, 500, error("ERROR", String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    /**
     * The AI look transfer: the look or SKU that ai_transfer.json gives for the poster class
     * (c_id) of the uploaded picture; an entry without a classId answers any other class.
     */
    JsonObject lookTransfer(Map<String, List<String>> params) throws IOException {
        received.add(new Received("look-transfer", params));
        String classId = first(params, "c_id");
        JsonObject found = null;
        for (JsonElement element : readArray("ai_transfer")) {
            JsonObject entry = element.getAsJsonObject();
            if (!entry.has("classId")) {
                found = found != null ? found : entry;
            } else if (entry.get("classId").getAsString().equals(classId)) {
                found = entry;
                break;
            }
        }
        if (found == null) {
            return error("NOTFOUND", "no look for class " + classId);
        }
        JsonObject reply = ok();
        for (Map.Entry<String, JsonElement> e : found.entrySet()) {
            if (!"classId".equals(e.getKey())) {
                reply.add(e.getKey(), e.getValue());
            }
        }
        return reply;
    }

    JsonObject answer(String name, Map<String, List<String>> params) throws IOException {
        if (WRITES.contains(name)) {
            received.add(new Received(name, params));
            JsonObject reply = ok();
            // Payload writes hand back an id for what they stored.
            reply.addProperty("uuid", Integer.toHexString((name + params).hashCode()));
            // An upload answers with where its (first) file can now be fetched.
            for (List<String> values : params.values()) {
                for (String value : values) {
                    if (value.startsWith("upload:") && !reply.has("url")) {
                        reply.addProperty("url", getHost() + "/uploads/" + value.substring("upload:".length()));
                    }
                }
            }
            return reply;
        }
        if ("brandActivation".equals(name)) {
            received.add(new Received(name, params));
            return brandActivation(first(params, "brandId"));
        }
        if ("guidsByBrand".equals(name)) {
            // Of the asked guids, those whose look or template names the brand.
            Set<String> asked = values(params, "guids");
            String brandId = first(params, "brandId");
            JsonArray guids = new JsonArray();
            for (String collection : new String[]{"makeup_items", "templates"}) {
                for (JsonElement element : readArray(collection)) {
                    JsonObject entry = element.getAsJsonObject();
                    if (entry.has("guid") && asked.contains(entry.get("guid").getAsString())
                            && (brandId == null || !entry.has("brandId") || brandId.equals(entry.get("brandId").getAsString()))) {
                        guids.add(entry.get("guid"));
                    }
                }
            }
            JsonObject reply = ok();
            reply.add("guids", guids);
            return reply;
        }
        if ("guids".equals(name)) {
            return guids();
        }
        if ("init".equals(name) || "domain".equals(name)) {
            JsonObject reply = ok();
            JsonObject result = readObject("init");
            if (!result.has("aiServerUrl")) {
                result.addProperty("aiServerUrl", "http://127.0.0.1:" + getPort());
            }
            reply.add("result", result);
            return reply;
        }
        if ("status".equals(name)) {
            return status();
        }
        if ("linkIds".equals(name)) {
            JsonObject reply = ok();
            JsonArray ids = new JsonArray();
            for (JsonElement link : readArray("ec_links")) {
                ids.add(link.getAsJsonObject().get("id"));
            }
            reply.add("ids", ids);
            return reply;
        }
        if ("skuBrandOrder".equals(name)) {
            // brand_order.json is the list of brand ids, first to last.
            JsonObject reply = ok();
            reply.add("brands", readArray("brand_order"));
            return reply;
        }
        if ("makeupItemTree".equals(name)) {
            return makeupItemTree(params);
        }
        if ("category".equals(name) && !params.containsKey("categoryIds") && params.containsKey("categoryId")) {
            name = "categoryFilms";
        }
        Endpoint endpoint = ENDPOINTS.get(name);
        if (endpoint == null) {
            // A config-like endpoint answers with its own file, e.g. splashConfig.json.
            File file = new File(contentDir, name + ".json");
            if (!file.isFile()) {
                return error("NOTFOUND", "no content for " + name);
            }
            JsonObject reply = ok();
            for (Map.Entry<String, JsonElement> e : readObject(name).entrySet()) {
                reply.add(e.getKey(), e.getValue());
            }
            return reply;
        }
        List<JsonObject> entries = select(endpoint, params);
        if ("listNotice".equals(name)) {
            entries = since(entries, first(params, "sdate"));
        }
        if ("skuTree".equals(name)) {
            entries = brief(entries, "skuGUID", "lastModified");
        }
        if ("banner".equals(name)) {
            entries = rotated(unexpired(entries), intParam(params, 0, "sequence"));
        }
        // Guids none of which the content knows are not found.
        if (entries.isEmpty() && !values(params, "guids").isEmpty() && endpoint.filters.containsKey("guids")) {
            return error("NOTFOUND", "no " + endpoint.collection + " for guids " + values(params, "guids"));
        }
        JsonObject reply = ok();
        if (endpoint.single) {
            if (entries.isEmpty()) {
                return error("NOTFOUND", "no " + endpoint.collection + " entry for " + params);
            }
            for (Map.Entry<String, JsonElement> e : entries.get(0).entrySet()) {
                reply.add(e.getKey(), e.getValue());
            }
            return reply;
        }
        int total = entries.size();
        if (endpoint.paged) {
            entries = page(entries, params);
            reply.addProperty(endpoint.countKey, total);
        }
        JsonArray array = new JsonArray();
        for (JsonObject entry : entries) {
            array.add(entry);
        }
        reply.add(endpoint.resultKey, array);
        return reply;
    }

    /** Entries whose fields match every filter parameter the request sent. */
    private List<JsonObject> select(Endpoint endpoint, Map<String, List<String>> params) throws IOException {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement element : readArray(endpoint.collection)) {
            JsonObject entry = element.getAsJsonObject();
            boolean keep = true;
            for (Map.Entry<String, String> filter : endpoint.filters.entrySet()) {
                Set<String> wanted = values(params, filter.getKey());
                if (wanted.isEmpty()) {
                    continue;
                }
                JsonElement field = entry.get(filter.getValue());
                // An entry that does not name the field is for everyone (e.g. no "lang": any language).
                if (field == null || field.isJsonNull()) {
                    continue;
                }
                if (!matches(field, wanted)) {
                    keep = false;
                    break;
                }
            }
            String country = first(params, "country");
            if (keep && country != null && entry.has("countries")) {
                keep = matches(entry.get("countries"), Collections.singleton(country));
            }
            if (keep) {
                out.add(entry);
            }
        }
        return out;
    }

    private static boolean matches(JsonElement field, Set<String> wanted) {
        if (field.isJsonArray()) {
            for (JsonElement e : field.getAsJsonArray()) {
                if (matches(e, wanted)) {
                    return true;
                }
            }
            return false;
        }
        return field.isJsonPrimitive() && wanted.contains(field.getAsString());
    }

    /** The start is sindex (1-based) or page (0-based); the size is count, pageSize or size. */
    private static List<JsonObject> page(List<JsonObject> entries, Map<String, List<String>> params) {
        int size = intParam(params, 0, "count", "pageSize", "size");
        int start;
        if (first(params, "sindex") != null) {
            start = Math.max(0, intParam(params, 1, "sindex") - 1);
        } else {
            start = intParam(params, 0, "page") * Math.max(size, 0);
        }
        if (start >= entries.size()) {
            return Collections.emptyList();
        }
        int end = size <= 0 ? entries.size() : Math.min(entries.size(), start + size);
        return entries.subList(start, end);
    }

    /** Notices published at or after sdate ("yyyy-MM-dd HH:mm:ss", UTC). */
    private static List<JsonObject> since(List<JsonObject> entries, String sdate) {
        if (sdate == null) {
            return entries;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        long from;
        try {
            from = format.parse(sdate).getTime();
        } catch (ParseException e) {
            return entries;
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject entry : entries) {
            if (!entry.has("publishDate") || entry.get("publishDate").getAsLong() >= from) {
                out.add(entry);
            }
        }
        return out;
    }

    /** Banner groups with their expired items dropped. */
    private static List<JsonObject> unexpired(List<JsonObject> entries) {
        long now = System.currentTimeMillis();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject entry : entries) {
            JsonObject copy = entry.deepCopy();
            if (copy.has("items") && copy.get("items").isJsonArray()) {
                JsonArray items = new JsonArray();
                for (JsonElement item : copy.getAsJsonArray("items")) {
                    JsonElement expired = item.getAsJsonObject().get("expiredTime");
                    if (expired == null || expired.getAsLong() == 0L || expired.getAsLong() > now) {
                        items.add(item);
                    }
                }
                copy.add("items", items);
            }
            out.add(copy);
        }
        return out;
    }

    /** Each group's items from the sequence-th on, wrapping round: the launcher's requests count up, its banners turn. */
    private static List<JsonObject> rotated(List<JsonObject> entries, int sequence) {
        for (JsonObject entry : entries) {
            if (!entry.has("items") || !entry.get("items").isJsonArray()) {
                continue;
            }
            JsonArray items = entry.getAsJsonArray("items");
            JsonArray turned = new JsonArray();
            for (int i = 0; i < items.size(); i++) {
                turned.add(items.get((i + sequence) % items.size()));
            }
            entry.add("items", turned);
        }
        return entries;
    }

    private static List<JsonObject> brief(List<JsonObject> entries, String... fields) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject entry : entries) {
            JsonObject small = new JsonObject();
            for (String field : fields) {
                if (entry.has(field)) {
                    small.add(field, entry.get(field));
                }
            }
            out.add(small);
        }
        return out;
    }

    /** Makeup items grouped by category, with the guids of each; Edit or Live keep their mode. */
    private JsonObject makeupItemTree(Map<String, List<String>> params) throws IOException {
        String categoryId = first(params, "categoryId");
        String mode = "true".equals(first(params, "editMode")) ? "edit" : "true".equals(first(params, "liveMode")) ? "live" : null;
        Map<String, JsonObject> nodes = new LinkedHashMap<>();
        for (JsonElement element : readArray("makeup_items")) {
            JsonObject item = element.getAsJsonObject();
            if (!item.has("categoryId") || !item.has("guid")) {
                continue;
            }
            String category = item.get("categoryId").getAsString();
            if (categoryId != null && !"-1".equals(categoryId) && !"0".equals(categoryId) && !categoryId.equals(category)) {
                continue;
            }
            if (mode != null && item.has("modes") && !matches(item.get("modes"), Collections.singleton(mode))) {
                continue;
            }
            JsonObject node = nodes.get(category);
            if (node == null) {
                node = new JsonObject();
                node.add("categoryId", item.get("categoryId"));
                node.add("guids", new JsonArray());
                nodes.put(category, node);
            }
            node.getAsJsonArray("guids").add(item.get("guid"));
        }
        for (JsonElement element : readArray("categories")) {
            JsonObject category = element.getAsJsonObject();
            JsonObject node = category.has("categoryId") ? nodes.get(category.get("categoryId").getAsString()) : null;
            if (node != null && category.has("name")) {
                node.add("name", category.get("name"));
            }
        }
        JsonArray tree = new JsonArray();
        for (JsonObject node : nodes.values()) {
            tree.add(node);
        }
        JsonObject reply = ok();
        reply.add("tree", tree);
        return reply;
    }

    /** Every guid of the looks, templates and skus, with its type and when it last changed. */
    private JsonObject guids() throws IOException {
        JsonArray result = new JsonArray();
        String[][] sources = {{"makeup_items", "guid"}, {"templates", "guid"}, {"skus", "skuGUID"}};
        for (String[] source : sources) {
            for (JsonElement element : readArray(source[0])) {
                JsonObject entry = element.getAsJsonObject();
                if (!entry.has(source[1])) {
                    continue;
                }
                JsonObject guid = new JsonObject();
                guid.add("guid", entry.get(source[1]));
                guid.addProperty("type", entry.has("type") ? entry.get("type").getAsString() : source[0]);
                guid.addProperty("lastModified", entry.has("lastModified") ? entry.get("lastModified").getAsLong() : 0L);
                result.add(guid);
            }
        }
        JsonObject reply = ok();
        reply.add("result", result);
        return reply;
    }

    /**
     * The content's state: status.json's fields; per SKU type, as skuStatus, the newest
     * lastModified of its SKUs (and, as "status", that time in seconds, which changes when one of
     * them does); and as statusTimestamp and lastModified the newest lastModified of the skus,
     * looks and templates.
     */
    private JsonObject status() throws IOException {
        JsonObject reply = ok();
        for (Map.Entry<String, JsonElement> e : readObject("status").entrySet()) {
            reply.add(e.getKey(), e.getValue());
        }
        long newest = 0L;
        Map<String, Long> newestOfType = new LinkedHashMap<>();
        for (String collection : new String[]{"skus", "makeup_items", "templates"}) {
            for (JsonElement element : readArray(collection)) {
                JsonObject entry = element.getAsJsonObject();
                long modified = entry.has("lastModified") ? entry.get("lastModified").getAsLong() : 0L;
                newest = Math.max(newest, modified);
                if ("skus".equals(collection) && entry.has("type")) {
                    newestOfType.merge(entry.get("type").getAsString(), modified, Math::max);
                }
            }
        }
        JsonArray skuStatus = new JsonArray();
        for (Map.Entry<String, Long> type : newestOfType.entrySet()) {
            JsonObject status = new JsonObject();
            status.addProperty("skuGUID", type.getKey());
            status.addProperty("status", (int) (type.getValue() / 1000L));
            status.addProperty("lastModified", type.getValue());
            skuStatus.add(status);
        }
        if (!reply.has("skuStatus")) {
            reply.add("skuStatus", skuStatus);
        }
        for (String key : new String[]{"statusTimestamp", "lastModified"}) {
            if (!reply.has(key)) {
                reply.addProperty(key, newest);
            }
        }
        return reply;
    }

    /** Known brands answer with their activation; others are not found. */
    private JsonObject brandActivation(String brandId) throws IOException {
        for (JsonElement element : readArray("brand_activations")) {
            JsonObject activation = element.getAsJsonObject();
            if (activation.has("brandId") && activation.get("brandId").getAsString().equals(brandId)) {
                long expired = activation.has("expiredDate") ? activation.get("expiredDate").getAsLong() : 0L;
                JsonObject reply = new JsonObject();
                reply.addProperty("status", expired != 0L && expired < System.currentTimeMillis() ? "EXPIRED" : "OK");
                reply.addProperty("expiredDate", expired);
                return reply;
            }
        }
        return error("NOTFOUND", "no activation for brand " + brandId);
    }

    private JsonArray readArray(String collection) throws IOException {
        File file = new File(contentDir, collection + ".json");
        if (!file.isFile()) {
            return new JsonArray();
        }
        JsonElement element = JsonParser.parseString(read(file));
        return element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
    }

    private JsonObject readObject(String name) throws IOException {
        File file = new File(contentDir, name + ".json");
        if (!file.isFile()) {
            return new JsonObject();
        }
        JsonElement element = JsonParser.parseString(read(file));
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    /** A content file's text; "{host}" in it names this server, so download addresses reach it. */
    private String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("{host}", getHost());
    }

    private void serveFile(HttpExchange exchange, String relative) throws IOException {
        File root = new File(contentDir, "files").getCanonicalFile();
        File file = new File(root, URLDecoder.decode(relative, "UTF-8")).getCanonicalFile();
        // Nothing outside files/ is served.
        if (!file.getPath().startsWith(root.getPath() + File.separator)) {
            send(exchange, 404, error("NOTFOUND", relative));
            return;
        }
        byte[] body;
        File folder = new File(file.getPath().replaceAll("\\.zip$", ""));
        if (file.isFile()) {
            body = Files.readAllBytes(file.toPath());
        } else if (file.getName().endsWith(".zip") && folder.isDirectory()) {
            // "x.zip" of a folder "x" is that folder, zipped.
            body = zip(folder);
        } else {
            send(exchange, 404, error("NOTFOUND", relative));
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
            File[] files = folder.listFiles();
            if (files != null) {
                java.util.Arrays.sort(files);
                for (File f : files) {
                    if (f.isFile() && f.getName().endsWith(".swatch")) {
                        // "x.png.swatch" holding RRGGBB is zipped as "x.png", a picture of that one colour.
                        zip.putNextEntry(new java.util.zip.ZipEntry(f.getName().replaceAll("\\.swatch$", "")));
                        javax.imageio.ImageIO.write(swatch(Integer.parseInt(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim(), 16), 64), "png", zip);
                        zip.closeEntry();
                    } else if (f.isFile()) {
                        zip.putNextEntry(new java.util.zip.ZipEntry(f.getName()));
                        zip.write(Files.readAllBytes(f.toPath()));
                        zip.closeEntry();
                    }
                }
            }
        }
        return out.toByteArray();
    }

    /** "/swatch/RRGGBB.png": a small image of that one colour, the thumbnail of a shade or look. */
    private void serveSwatch(HttpExchange exchange, String name) throws IOException {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("([0-9A-Fa-f]{6})\\.png").matcher(name);
        if (!m.matches()) {
            send(exchange, 404, error("NOTFOUND", name));
            return;
        }
        sendPng(exchange, swatch(Integer.parseInt(m.group(1), 16), 16));
    }

    private static java.awt.image.BufferedImage swatch(int rgb, int size) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(size, size, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        return image;
    }

    /** "/qrcode?url=...": the QR code of the url (the page the app's QR code settings name). */
    private void serveQrCode(HttpExchange exchange, String url) throws IOException {
        if (url == null || url.isEmpty()) {
            send(exchange, 404, error("NOTFOUND", "no url"));
            return;
        }
        com.google.zxing.common.BitMatrix matrix;
        try {
            matrix = new com.google.zxing.qrcode.QRCodeWriter().encode(url, com.google.zxing.BarcodeFormat.QR_CODE, 256, 256);
        } catch (com.google.zxing.WriterException e) {
            throw new IOException(e);
        }
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(matrix.getWidth(), matrix.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        sendPng(exchange, image);
    }

    private static void sendPng(HttpExchange exchange, java.awt.image.BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        byte[] body = out.toByteArray();
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private void send(HttpExchange exchange, int code, JsonObject reply) throws IOException {
        byte[] body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Query parameters plus a url-encoded form body; a repeated key keeps all its values. */
    private Map<String, List<String>> readParams(HttpExchange exchange) throws IOException {
        Map<String, List<String>> params = new LinkedHashMap<>();
        parseQuery(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(exchange.getRequestBody());
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(body, StandardCharsets.UTF_8), params);
        } else if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(new String(body, StandardCharsets.ISO_8859_1), type, params, uploads);
        }
        return params;
    }

    private static void parseQuery(String query, Map<String, List<String>> params) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq >= 0 ? pair.substring(0, eq) : pair, "UTF-8");
            String value = eq >= 0 ? URLDecoder.decode(pair.substring(eq + 1), "UTF-8") : "";
            params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
    }

    /** Text fields as parameters; file parts are kept in uploads and named "upload:<id>". */
    private static void parseMultipart(String body, String type, Map<String, List<String>> params, Map<String, byte[]> uploads) {
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = "--" + type.substring(b + "boundary=".length()).trim();
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!m.find()) {
                continue;
            }
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String value;
            if (headers.contains("filename=")) {
                String id = java.util.UUID.randomUUID().toString();
                uploads.put(id, content.getBytes(StandardCharsets.ISO_8859_1));
                value = "upload:" + id;
            } else {
                value = new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            }
            params.computeIfAbsent(m.group(1), k -> new ArrayList<>()).add(value);
        }
    }

    /** All values of key, with comma-separated values split. */
    private static Set<String> values(Map<String, List<String>> params, String key) {
        Set<String> out = new LinkedHashSet<>();
        List<String> raw = params.get(key);
        if (raw != null) {
            for (String value : raw) {
                for (String part : value.split(",")) {
                    if (!part.trim().isEmpty()) {
                        out.add(part.trim());
                    }
                }
            }
        }
        return out;
    }

    private static String first(Map<String, List<String>> params, String key) {
        List<String> raw = params.get(key);
        return raw == null || raw.isEmpty() ? null : raw.get(0);
    }

    private static int intParam(Map<String, List<String>> params, int fallback, String... keys) {
        for (String key : keys) {
            String value = first(params, key);
            if (value != null) {
                try {
                    return Integer.parseInt(value.trim());
                } catch (NumberFormatException ignored) {
                    // try the next name
                }
            }
        }
        return fallback;
    }

    private static JsonObject ok() {
        JsonObject reply = new JsonObject();
        reply.add("status", new JsonPrimitive("OK"));
        return reply;
    }

    private static JsonObject error(String status, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("message", message);
        return reply;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Starts a server on a free port over dir and points the app at it through the
     * "ymk.content.host" system property (the setting YMKNetworkAPI reads).
     */
    public static ContentServer startForApp(File dir) throws IOException {
        ContentServer server = new ContentServer(dir, 0).start();
        System.setProperty("ymk.content.host", server.getHost());
        return server;
    }

    /** java com.pf.contentservice.ContentServer <content folder> [port] */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: ContentServer <content folder> [port]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
        ContentServer server = new ContentServer(new File(args[0]), port).start();
        System.out.println("content service on " + server.getHost() + " serving " + args[0]);
    }
}
