// Stands in for the app's REST back end, which can't be had: a small working server on the loopback
// address that serves the endpoints of ApiService from data it keeps in memory, loaded from seed.json.
package restserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's REST back end, run in-process by tests and the start command (or on its own through
 * {@link #main}). It listens on 127.0.0.1 and serves every endpoint of ApiService under
 * {@code /api/v2/}, with the JSON field names of the app's Gson models.
 *
 * <p>Data is kept as Gson JsonObjects in these collections, normalised, and put together on each
 * GET so that a change made by a PUT shows everywhere:
 * <ul>
 * <li>{@code users}: id, username, password, roleIds, storeIds (branch ids). Served with
 * {@code roles} from the roles collection, and {@code branchIDNameDTOs} and
 * {@code companyIDNameDTOs} built from storeIds and the branches, never with the password.</li>
 * <li>{@code roles}: id, name (for users/find-all-roles).</li>
 * <li>{@code companies}: served as stored.</li>
 * <li>{@code branches}: served with {@code services}, the services whose branchId is the branch.</li>
 * <li>{@code services}: id, branchId, orderType, active, orderTime, prepTime, ...</li>
 * <li>{@code menus}: id, companyId, branchId, ...; menus/{id} adds {@code categories} (by
 * position), each with its {@code products}.</li>
 * <li>{@code categories}: id, menuId, name, position.</li>
 * <li>{@code products}: id, menuId, categoryId, name1, name2, code, price, active, archive.</li>
 * <li>{@code optiongroups}: id, menuId, type (PRODUCT_OPTIONGROUP for a menu's top-level groups,
 * OPTION_OPTIONGROUP for a group nested under the option named by optionId), identifierName,
 * minChoice, maxChoice. Served with {@code options}.</li>
 * <li>{@code options}: id, optionGroupId, name1, name2, price, active, archive. Served with
 * {@code optionGroups}, the groups whose optionId is the option.</li>
 * <li>{@code customerorders}: whole orders as the app reads them. {@code platformType} (ANDROID,
 * IOS, WEBSITE) is the order's platform, matched by the {@code source} query key of count and
 * subtotal. Order items hold a copy of the product and options as they were when ordered.</li>
 * <li>{@code applicationversions}: id, versionId, applicationVersionType, applicationId,
 * forceUpdate. Listed newest (highest id) first.</li>
 * </ul>
 *
 * <p>Seed orders are written in a short form that the loader completes (so does {@link #add} for a
 * customer order): {@code orderDate} may be relative, {@code "-Nd HH:mm"} (N days before today,
 * at that time) or {@code "-Nm"} (N minutes before now, but not before today's 00:00), and becomes
 * {@code yyyy-MM-dd HH:mm:ss.S}; a missing orderDate becomes now. Keys missing from an order are
 * taken from the seed's {@code orderDefaults}. An order item given as {@code {productId, quantity,
 * options:[{optionId, quantity}]}} becomes a full item with copies of the product, the options,
 * their parent option group and parent option. Missing ids, purchaseSubTotals, tax amounts
 * (chargeMode 2: amount x rate), {@code amount} (the item subtotal) and {@code subTotal} (the grand
 * total: amount + deliveryCharge + serviceFee + surCharge + driverTip + taxes of the order's type
 * - orderDiscount - promoCodeDiscount - vipDiscount - orderCredit) are computed, money with scale 2.
 *
 * <p>Sign-in: POST users/authenticate answers with the user and a header
 * {@code Authorization: Bearer <token>}; every other endpoint wants that header back, else 401.
 */
public class ApiServer {

    public static final String PATH_PREFIX = "/api/v2/";

    private static final String SEED = "/restserver/seed.json";
    private static final List<String> COLLECTIONS = Arrays.asList("users", "roles", "companies",
            "branches", "services", "menus", "categories", "products", "optiongroups", "options",
            "customerorders", "applicationversions");
    private static final DateTimeFormatter ORDER_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.S");
    private static final DateTimeFormatter LOCAL_DATE_TIME = new DateTimeFormatterBuilder()
            .appendPattern("yyyy-MM-dd HH:mm")
            .optionalStart().appendPattern(":ss").optionalEnd()
            .optionalStart().appendFraction(ChronoField.NANO_OF_SECOND, 0, 9, true).optionalEnd()
            .toFormatter();
    private static final Pattern RELATIVE_DAYS = Pattern.compile("-(\\d+)d (\\d{1,2}):(\\d{2})");
    private static final Pattern RELATIVE_MINUTES = Pattern.compile("-(\\d+)m");
    private static final BigDecimal ZERO = new BigDecimal("0.00");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, List<JsonObject>> store = new LinkedHashMap<>();
    /** Issued token → user id. */
    private final Map<String, Integer> tokens = new HashMap<>();
    private JsonObject orderDefaults = new JsonObject();
    private HttpServer server;
    private ExecutorService executor;

    private ApiServer() {
    }

    /**
     * Loads the seed and starts serving on 127.0.0.1 at the given port (0 picks a free one).
     */
    public static ApiServer start(int port) {
        ApiServer apiServer = new ApiServer();
        apiServer.reset();
        try {
            apiServer.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot listen on port " + port, e);
        }
        apiServer.executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "ApiServer");
            thread.setDaemon(true);
            return thread;
        });
        apiServer.server.setExecutor(apiServer.executor);
        apiServer.server.createContext(PATH_PREFIX, apiServer::handle);
        apiServer.server.start();
        return apiServer;
    }

    /** For example {@code http://127.0.0.1:41234/api/v2/}. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH_PREFIX;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Reloads the seed and forgets every issued token. */
    public synchronized void reset() {
        store.clear();
        tokens.clear();
        for (String name : COLLECTIONS) {
            store.put(name, new ArrayList<>());
        }
        InputStream in = ApiServer.class.getResourceAsStream(SEED);
        if (in == null) {
            throw new IllegalStateException(SEED + " is not on the class path");
        }
        JsonObject seed;
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            seed = parse(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + SEED, e);
        }
        orderDefaults = seed.has("orderDefaults") ? seed.getAsJsonObject("orderDefaults") : new JsonObject();
        for (String name : COLLECTIONS) {
            if (seed.has(name)) {
                for (JsonElement element : seed.getAsJsonArray(name)) {
                    add(name, element.getAsJsonObject());
                }
            }
        }
    }

    /**
     * A copy of the stored object as kept (normalised: a branch without its services, a user with
     * its password and roleIds), or null.
     */
    public synchronized JsonObject find(String collection, int id) {
        JsonObject item = stored(collection, id);
        return item == null ? null : item.deepCopy();
    }

    /** Copies of the stored objects, in the order they were added. */
    public synchronized List<JsonObject> all(String collection) {
        List<JsonObject> copies = new ArrayList<>();
        for (JsonObject item : collection(collection)) {
            copies.add(item.deepCopy());
        }
        return copies;
    }

    /**
     * Stores a copy of the item, with the next free id when it has none; a customer order is
     * completed as the class comment tells. Returns a copy of what was stored.
     */
    public synchronized JsonObject add(String collection, JsonObject item) {
        List<JsonObject> items = collection(collection);
        JsonObject copy = item.deepCopy();
        if (!copy.has("id") || copy.get("id").isJsonNull()) {
            int max = 0;
            for (JsonObject existing : items) {
                max = Math.max(max, existing.get("id").getAsInt());
            }
            copy.addProperty("id", max + 1);
        } else if (stored(collection, copy.get("id").getAsInt()) != null) {
            throw new IllegalArgumentException(collection + " already holds id " + copy.get("id"));
        }
        if (collection.equals("customerorders")) {
            completeOrder(copy);
        }
        items.add(copy);
        return copy.deepCopy();
    }

    /** Serves on the port in args[0] (default 8080), prints the base URL and runs until killed. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ApiServer apiServer = start(port);
        System.out.println(apiServer.baseUrl());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------------------------------
    // HTTP

    /** A status with an optional body (null: none) and an optional token for the header. */
    private static final class Reply {
        final int status;
        final String body;
        String token;

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    private static final class ApiException extends RuntimeException {
        final int status;

        ApiException(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String body = readBody(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath().substring(PATH_PREFIX.length());
            while (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            synchronized (this) {
                reply = route(exchange.getRequestMethod(), path.split("/"), query, body,
                        exchange.getRequestHeaders().getFirst("Authorization"));
            }
        } catch (ApiException e) {
            reply = error(e.status, e.getMessage());
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException | NumberFormatException e) {
            reply = error(400, "Bad request: " + e.getMessage());
        } catch (RuntimeException e) {
            reply = error(500, String.valueOf(e));
        }
        try {
            if (reply.token != null) {
                exchange.getResponseHeaders().set("Authorization", "Bearer " + reply.token);
            }
            if (reply.body == null) {
                exchange.sendResponseHeaders(reply.status, -1);
            } else {
                byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(reply.status, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        } finally {
            exchange.close();
        }
    }

    private Reply route(String method, String[] path, Map<String, String> query, String body, String authorization) {
        String resource = path[0];
        String sub = path.length > 1 ? path[1] : null;
        if (path.length > 2) {
            throw new ApiException(404, "No such endpoint");
        }
        if (resource.equals("users") && "authenticate".equals(sub)) {
            requireMethod(method, "POST");
            return authenticate(parseObject(body));
        }
        if (authorization == null || !authorization.startsWith("Bearer ")
                || !tokens.containsKey(authorization.substring("Bearer ".length()).trim())) {
            throw new ApiException(401, "Unauthorized");
        }
        switch (resource) {
            case "users":
                if ("check-username-exists".equals(sub)) {
                    requireMethod(method, "POST");
                    JsonElement name = parse(new StringReader(body));
                    String username = name.isJsonPrimitive() ? name.getAsString() : body;
                    return ok(new JsonPrimitive(findBy("users", "username", username) != null));
                }
                if ("find-all-roles".equals(sub)) {
                    requireMethod(method, "GET");
                    return ok(toArray(collection("roles")));
                }
                requireMethod(method, "GET");
                return ok(userJson(require("users", sub)));
            case "companies":
                requireMethod(method, "GET");
                return ok(require("companies", sub));
            case "branches":
                if (sub == null) {
                    requireMethod(method, "PUT");
                    return ok(branchJson(update("branches", parseObject(body), "services")));
                }
                requireMethod(method, "GET");
                return ok(branchJson(require("branches", sub)));
            case "services":
                if (sub == null && method.equals("PUT")) {
                    return ok(update("services", parseObject(body)));
                }
                requireMethod(method, "GET");
                requireNoSub(sub);
                return ok(toArray(page(sortById(filter(collection("services"), query, "branchID", "branchId")), query)));
            case "menus":
                requireMethod(method, "GET");
                if (sub != null) {
                    return ok(exclude(menuJson(require("menus", sub), query), query, "categories"));
                }
                JsonArray menus = new JsonArray();
                List<JsonObject> found = filter(filter(collection("menus"), query, "companyID", "companyId"), query, "branchID", "branchId");
                for (JsonObject menu : page(sortById(found), query)) {
                    menus.add(exclude(menuJson(menu, query), query, "categories"));
                }
                return ok(menus);
            case "categories":
                requireMethod(method, "GET");
                requireNoSub(sub);
                return ok(categories(query));
            case "products":
                requireMethod(method, "PUT");
                requireNoSub(sub);
                return ok(update("products", parseObject(body)));
            case "options":
                requireMethod(method, "PUT");
                requireNoSub(sub);
                return ok(optionJson(update("options", parseObject(body), "optionGroups"), 0));
            case "optiongroups":
                requireMethod(method, "GET");
                if (!"menu".equals(sub)) {
                    throw new ApiException(404, "No such endpoint");
                }
                return ok(optionGroupsOfMenu(query));
            case "customerorders":
                return customerOrders(method, sub, query, body);
            case "applicationversions":
                requireMethod(method, "GET");
                if (sub != null) {
                    return ok(require("applicationversions", sub));
                }
                return ok(applicationVersions(query));
            default:
                throw new ApiException(404, "No such endpoint");
        }
    }

    private Reply customerOrders(String method, String sub, Map<String, String> query, String body) {
        if (sub == null) {
            if (method.equals("PUT")) {
                JsonObject request = parseObject(body);
                if (!request.has("customerOrder") || !request.get("customerOrder").isJsonObject()) {
                    throw new ApiException(400, "customerOrder missing");
                }
                return ok(update("customerorders", request.getAsJsonObject("customerOrder")));
            }
            requireMethod(method, "GET");
            List<JsonObject> orders = sortOrders(filterOrders(query), query);
            JsonArray array = new JsonArray();
            for (JsonObject order : page(orders, query)) {
                JsonObject copy = order.deepCopy();
                excludeFields(copy, query, "orderItems");
                array.add(copy);
            }
            return ok(array);
        }
        switch (sub) {
            case "count":
                requireMethod(method, "GET");
                return new Reply(200, String.valueOf(filterOrders(query).size()));
            case "subtotal": {
                requireMethod(method, "GET");
                BigDecimal sum = ZERO;
                for (JsonObject order : filterOrders(query)) {
                    sum = sum.add(money(order, "subTotal"));
                }
                return new Reply(200, sum.setScale(2, RoundingMode.HALF_UP).toPlainString());
            }
            case "drivertostorenotificationstatus": {
                requireMethod(method, "PUT");
                JsonObject given = parseObject(body);
                JsonObject order = require("customerorders", String.valueOf(idOf(given)));
                if (!given.has("driverToStoreNotificationStatus")) {
                    throw new ApiException(400, "driverToStoreNotificationStatus missing");
                }
                order.add("driverToStoreNotificationStatus", given.get("driverToStoreNotificationStatus"));
                return ok(order);
            }
            case "orderconfirmationstatus": {
                requireMethod(method, "PUT");
                JsonObject request = parseObject(body);
                JsonElement orderId = request.get("customerOrderId");
                JsonObject order = orderId == null || orderId.isJsonNull() ? null : stored("customerorders", orderId.getAsInt());
                JsonElement branchId = request.get("branchId");
                if (order == null || (branchId != null && !branchId.isJsonNull()
                        && branchId.getAsInt() != order.get("branchId").getAsInt())) {
                    throw new ApiException(404, "No such order");
                }
                if (!has(request, "orderConfirmationStatus")) {
                    throw new ApiException(400, "orderConfirmationStatus missing");
                }
                order.add("orderConfirmationStatus", request.get("orderConfirmationStatus"));
                if (has(request, "orderConfirmationStatusMessage")) {
                    order.add("orderConfirmationStatusMessage", request.get("orderConfirmationStatusMessage"));
                } else {
                    order.remove("orderConfirmationStatusMessage");
                }
                for (String key : new String[]{"orderTime", "prepTime"}) {
                    if (has(request, key)) {
                        order.add(key, request.get(key));
                    }
                }
                return new Reply(200, null);
            }
            default:
                requireMethod(method, "GET");
                return ok(require("customerorders", sub));
        }
    }

    private Reply authenticate(JsonObject credentials) {
        JsonObject user = has(credentials, "username")
                ? findBy("users", "username", credentials.get("username").getAsString()) : null;
        if (user == null || !has(credentials, "password")
                || !credentials.get("password").getAsString().equals(user.get("password").getAsString())) {
            throw new ApiException(401, "Wrong user name or password");
        }
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        tokens.put(token.toString(), user.get("id").getAsInt());
        Reply reply = ok(userJson(user));
        reply.token = token.toString();
        return reply;
    }

    // ---------------------------------------------------------------------------------------
    // Assembling what GETs return

    private JsonObject userJson(JsonObject user) {
        JsonObject json = user.deepCopy();
        json.remove("password");
        json.remove("roleIds");
        JsonArray roles = new JsonArray();
        for (JsonElement roleId : array(user, "roleIds")) {
            JsonObject role = stored("roles", roleId.getAsInt());
            if (role != null) {
                roles.add(role.deepCopy());
            }
        }
        json.add("roles", roles);
        JsonArray branches = new JsonArray();
        JsonArray companies = new JsonArray();
        Set<Integer> companyIds = new HashSet<>();
        for (JsonElement storeId : array(user, "storeIds")) {
            JsonObject branch = stored("branches", storeId.getAsInt());
            if (branch == null) {
                continue;
            }
            JsonObject dto = new JsonObject();
            dto.add("branchId", branch.get("id"));
            dto.add("branchName", branch.get("name"));
            dto.add("companyId", branch.get("companyId"));
            dto.add("active", branch.get("active"));
            dto.add("archive", branch.get("archive"));
            branches.add(dto);
            int companyId = branch.get("companyId").getAsInt();
            JsonObject company = stored("companies", companyId);
            if (companyIds.add(companyId)) {
                JsonObject companyDto = new JsonObject();
                companyDto.addProperty("companyId", companyId);
                if (company != null) {
                    companyDto.add("companyName", company.get("name"));
                }
                companies.add(companyDto);
            }
        }
        json.add("branchIDNameDTOs", branches);
        json.add("companyIDNameDTOs", companies);
        return json;
    }

    private JsonObject branchJson(JsonObject branch) {
        JsonObject json = branch.deepCopy();
        List<JsonObject> services = new ArrayList<>();
        for (JsonObject service : collection("services")) {
            if (intEquals(service.get("branchId"), branch.get("id"))) {
                services.add(service);
            }
        }
        json.add("services", toArray(sortById(services)));
        return json;
    }

    /** The menu with its categories and their products, those kept by the archive/active filters. */
    private JsonObject menuJson(JsonObject menu, Map<String, String> query) {
        JsonObject json = menu.deepCopy();
        JsonArray categories = new JsonArray();
        for (JsonObject category : sortBy(childrenOf("categories", "menuId", menu), "position")) {
            JsonObject categoryJson = category.deepCopy();
            List<JsonObject> products = new ArrayList<>();
            for (JsonObject product : childrenOf("products", "categoryId", category)) {
                if (flagsMatch(product, query)) {
                    products.add(product);
                }
            }
            categoryJson.add("products", toArray(sortById(products)));
            categories.add(categoryJson);
        }
        json.add("categories", categories);
        return json;
    }

    private JsonArray categories(Map<String, String> query) {
        Integer menuId = intParam(query, "menuID");
        Integer branchId = intParam(query, "branchID");
        JsonArray result = new JsonArray();
        for (JsonObject category : sortBy(collection("categories"), "position")) {
            JsonObject menu = stored("menus", category.get("menuId").getAsInt());
            if ((menuId != null && !menuId.equals(category.get("menuId").getAsInt()))
                    || (branchId != null && (menu == null || !intEquals(menu.get("branchId"), new JsonPrimitive(branchId))))) {
                continue;
            }
            JsonObject json = category.deepCopy();
            json.add("products", toArray(sortById(childrenOf("products", "categoryId", category))));
            result.add(exclude(json, query, "products"));
        }
        return result;
    }

    private JsonArray optionGroupsOfMenu(Map<String, String> query) {
        Integer menuId = intParam(query, "menuID");
        String type = stringParam(query, "type");
        JsonArray result = new JsonArray();
        for (JsonObject group : sortById(collection("optiongroups"))) {
            boolean typeMatches = type == null ? !has(group, "optionId")
                    : type.equalsIgnoreCase(stringOf(group, "type"));
            if (typeMatches && (menuId == null || intEquals(group.get("menuId"), new JsonPrimitive(menuId)))) {
                result.add(optionGroupJson(group, 0));
            }
        }
        return result;
    }

    private JsonObject optionGroupJson(JsonObject group, int depth) {
        JsonObject json = group.deepCopy();
        JsonArray options = new JsonArray();
        for (JsonObject option : sortById(childrenOf("options", "optionGroupId", group))) {
            options.add(optionJson(option, depth + 1));
        }
        json.add("options", options);
        return json;
    }

    private JsonObject optionJson(JsonObject option, int depth) {
        if (depth > 10) {
            throw new IllegalStateException("Option groups nest in a cycle at option " + option.get("id"));
        }
        JsonObject json = option.deepCopy();
        JsonArray groups = new JsonArray();
        for (JsonObject group : sortById(childrenOf("optiongroups", "optionId", option))) {
            groups.add(optionGroupJson(group, depth + 1));
        }
        json.add("optionGroups", groups);
        return json;
    }

    private JsonArray applicationVersions(Map<String, String> query) {
        List<JsonObject> versions = new ArrayList<>();
        String type = stringParam(query, "applicationVersionType");
        String applicationId = stringParam(query, "applicationId");
        String forceUpdate = stringParam(query, "isForceUpdate");
        for (JsonObject version : collection("applicationversions")) {
            if ((type == null || type.equalsIgnoreCase(stringOf(version, "applicationVersionType")))
                    && (applicationId == null || applicationId.equalsIgnoreCase(stringOf(version, "applicationId")))
                    && (forceUpdate == null || truth(forceUpdate) == bool(version, "forceUpdate"))) {
                versions.add(version);
            }
        }
        List<JsonObject> newestFirst = sortById(versions);
        Collections.reverse(newestFirst);
        return toArray(page(newestFirst, query));
    }

    // ---------------------------------------------------------------------------------------
    // Customer orders

    /** Orders kept by every filter given; list, count and subtotal share these filters. */
    private List<JsonObject> filterOrders(Map<String, String> query) {
        Integer branchId = intParam(query, "branchID");
        Integer userId = intParam(query, "userID");
        Integer companyId = intParam(query, "companyId");
        Set<Integer> userBranches = null;
        if (userId != null) {
            userBranches = new HashSet<>();
            JsonObject user = stored("users", userId);
            if (user != null) {
                for (JsonElement storeId : array(user, "storeIds")) {
                    userBranches.add(storeId.getAsInt());
                }
            }
        }
        String preOrdered = stringParam(query, "preOrdered");
        LocalDateTime from = dateParam(query, "fromDate", false);
        LocalDateTime to = dateParam(query, "toDate", true);
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject order : collection("customerorders")) {
            int orderBranch = order.get("branchId").getAsInt();
            JsonObject branch = stored("branches", orderBranch);
            if ((branchId != null && branchId != orderBranch)
                    || (userBranches != null && !userBranches.contains(orderBranch))
                    || (companyId != null && (branch == null || !intEquals(branch.get("companyId"), new JsonPrimitive(companyId))))
                    || (preOrdered != null && truth(preOrdered) != bool(order, "preOrdered"))
                    || !valueMatches(query, "orderStatus", order, "orderStatus")
                    || !valueMatches(query, "orderConfirmationStatus", order, "orderConfirmationStatus")
                    || !valueMatches(query, "driverToStoreNotificationStatus", order, "driverToStoreNotificationStatus")
                    || !valueMatches(query, "orderType", order, "orderType")
                    || !valueMatches(query, "paymentType", order, "paymentType")
                    || !valueMatches(query, "source", order, "platformType")) {
                continue;
            }
            LocalDateTime orderDate = parseDateTime(stringOf(order, "orderDate"), false);
            if ((from != null && orderDate.isBefore(from)) || (to != null && orderDate.isAfter(to))) {
                continue;
            }
            result.add(order);
        }
        return result;
    }

    /** By orderByColumn (any order field, ignoring case) and order ASC/DESC; else newest first. */
    private List<JsonObject> sortOrders(List<JsonObject> orders, Map<String, String> query) {
        String column = stringParam(query, "orderByColumn");
        boolean descending = column == null || "DESC".equalsIgnoreCase(stringParam(query, "order"));
        String key = "orderDate";
        if (column != null && !orders.isEmpty()) {
            key = column;
            for (String field : orders.get(0).keySet()) {
                if (field.equalsIgnoreCase(column)) {
                    key = field;
                }
            }
        }
        final String sortKey = key;
        Comparator<JsonObject> comparator = (a, b) -> {
            int byKey = compareValues(a.get(sortKey), b.get(sortKey));
            return byKey != 0 ? byKey : Integer.compare(a.get("id").getAsInt(), b.get("id").getAsInt());
        };
        List<JsonObject> sorted = new ArrayList<>(orders);
        sorted.sort(descending ? comparator.reversed() : comparator);
        return sorted;
    }

    private void completeOrder(JsonObject order) {
        String orderDate = stringOf(order, "orderDate");
        order.addProperty("orderDate", ORDER_DATE.format(orderDate == null ? LocalDateTime.now().withNano(0) : resolveDate(orderDate)));
        for (Map.Entry<String, JsonElement> entry : orderDefaults.entrySet()) {
            if (!order.has(entry.getKey())) {
                order.add(entry.getKey(), entry.getValue().deepCopy());
            }
        }
        int orderId = order.get("id").getAsInt();
        BigDecimal itemTotal = ZERO;
        int itemIndex = 0;
        for (JsonElement element : array(order, "orderItems")) {
            JsonObject item = element.getAsJsonObject();
            itemIndex++;
            if (!item.has("id")) {
                item.addProperty("id", orderId * 100 + itemIndex);
            }
            int itemId = item.get("id").getAsInt();
            if (!item.has("orderItemId")) {
                item.addProperty("orderItemId", String.valueOf(itemId));
            }
            if (!item.has("quantity")) {
                item.addProperty("quantity", 1);
            }
            if (has(item, "productId")) {
                JsonObject product = stored("products", item.remove("productId").getAsInt());
                if (product == null) {
                    throw new IllegalArgumentException("Order " + orderId + " names an unknown product");
                }
                item.add("product", product.deepCopy());
            }
            JsonArray itemOptions = has(item, "options") ? item.remove("options").getAsJsonArray() : array(item, "orderItemOptions");
            item.add("orderItemOptions", completeItemOptions(itemOptions, itemId, orderId));
            BigDecimal unit = money(item.getAsJsonObject("product"), "price");
            for (JsonElement option : array(item, "orderItemOptions")) {
                unit = unit.add(money(option.getAsJsonObject(), "purchaseSubTotal"));
            }
            if (!item.has("purchaseSubTotal")) {
                item.addProperty("purchaseSubTotal", scale(unit.multiply(new BigDecimal(item.get("quantity").getAsInt()))));
            }
            itemTotal = itemTotal.add(money(item, "purchaseSubTotal"));
        }
        if (!order.has("orderItems")) {
            order.add("orderItems", new JsonArray());
        }
        if (!order.has("amount")) {
            order.addProperty("amount", scale(itemTotal));
        }
        BigDecimal amount = money(order, "amount");
        BigDecimal total = amount;
        for (String charge : new String[]{"deliveryCharge", "serviceFee", "surCharge", "driverTip"}) {
            total = total.add(money(order, charge));
        }
        for (String discount : new String[]{"orderDiscount", "promoCodeDiscount", "vipDiscount", "orderCredit"}) {
            total = total.subtract(money(order, discount).abs());
        }
        for (JsonElement element : array(order, "customerOrderTaxes")) {
            JsonObject tax = element.getAsJsonObject();
            if (!tax.has("orderType")) {
                tax.add("orderType", order.get("orderType"));
            }
            if (!tax.has("taxAmount") && has(tax, "chargeMode") && tax.get("chargeMode").getAsInt() == 2) {
                tax.addProperty("taxAmount", scale(amount.multiply(money(tax, "rate"))));
            }
            if (stringOf(tax, "orderType").equals(stringOf(order, "orderType"))) {
                total = total.add(money(tax, "taxAmount"));
            }
        }
        if (!order.has("subTotal")) {
            order.addProperty("subTotal", scale(total));
        }
    }

    private JsonArray completeItemOptions(JsonArray given, int itemId, int orderId) {
        JsonArray result = new JsonArray();
        int index = 0;
        for (JsonElement element : given) {
            JsonObject itemOption = element.getAsJsonObject().deepCopy();
            index++;
            if (!itemOption.has("id")) {
                itemOption.addProperty("id", itemId * 10 + index);
            }
            itemOption.addProperty("orderItemId", itemId);
            if (!itemOption.has("quantity")) {
                itemOption.addProperty("quantity", 1);
            }
            if (has(itemOption, "optionId")) {
                JsonObject option = stored("options", itemOption.remove("optionId").getAsInt());
                if (option == null) {
                    throw new IllegalArgumentException("Order " + orderId + " names an unknown option");
                }
                itemOption.add("option", option.deepCopy());
                JsonObject group = stored("optiongroups", option.get("optionGroupId").getAsInt());
                JsonObject parentGroup = new JsonObject();
                for (String key : new String[]{"id", "identifierName", "minChoice", "maxChoice"}) {
                    parentGroup.add(key, group.get(key));
                }
                itemOption.add("parentOptionGroup", parentGroup);
                if (has(group, "optionId")) {
                    JsonObject parentOption = new JsonObject();
                    parentOption.add("id", group.get("optionId"));
                    itemOption.add("parentOption", parentOption);
                }
            }
            if (!itemOption.has("purchaseSubTotal")) {
                itemOption.addProperty("purchaseSubTotal", scale(money(itemOption.getAsJsonObject("option"), "price")
                        .multiply(new BigDecimal(itemOption.get("quantity").getAsInt()))));
            }
            result.add(itemOption);
        }
        return result;
    }

    /** "-Nd HH:mm", "-Nm" or an absolute date as the class comment tells. */
    private static LocalDateTime resolveDate(String text) {
        Matcher days = RELATIVE_DAYS.matcher(text);
        if (days.matches()) {
            return LocalDate.now().minusDays(Long.parseLong(days.group(1)))
                    .atTime(Integer.parseInt(days.group(2)), Integer.parseInt(days.group(3)));
        }
        Matcher minutes = RELATIVE_MINUTES.matcher(text);
        if (minutes.matches()) {
            LocalDateTime now = LocalDateTime.now().withNano(0);
            LocalDateTime then = now.minusMinutes(Long.parseLong(minutes.group(1)));
            LocalDateTime midnight = now.toLocalDate().atStartOfDay();
            return then.isBefore(midnight) ? midnight : then;
        }
        return parseDateTime(text, false);
    }

    /**
     * yyyy-MM-dd (the start of that day, or its end when endOfDay), yyyy-MM-dd HH:mm[:ss[.S...]]
     * with ' ' or 'T', or an ISO instant with Z or an offset (turned into this machine's time).
     */
    private static LocalDateTime parseDateTime(String text, boolean endOfDay) {
        String value = text.trim();
        try {
            if (value.length() == 10) {
                LocalDate date = LocalDate.parse(value);
                return endOfDay ? date.atTime(23, 59, 59, 999_999_999) : date.atStartOfDay();
            }
            value = value.replace('T', ' ');
            if (value.endsWith("Z") || value.matches(".*[+-]\\d{2}:?\\d{2}$") && value.length() > 19) {
                String iso = value.replace(' ', 'T').replace("Z", "+00:00");
                if (iso.matches(".*[+-]\\d{4}$")) {
                    iso = iso.substring(0, iso.length() - 2) + ":" + iso.substring(iso.length() - 2);
                }
                return OffsetDateTime.parse(iso).atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime();
            }
            return LocalDateTime.parse(value, LOCAL_DATE_TIME);
        } catch (DateTimeParseException e) {
            throw new ApiException(400, "Unreadable date: " + text);
        }
    }

    private static LocalDateTime dateParam(Map<String, String> query, String key, boolean endOfDay) {
        String value = stringParam(query, key);
        return value == null ? null : parseDateTime(value, endOfDay);
    }

    /** True when the parameter is absent or one of its comma-separated values equals the field. */
    private static boolean valueMatches(Map<String, String> query, String key, JsonObject item, String field) {
        String wanted = stringParam(query, key);
        if (wanted == null) {
            return true;
        }
        String actual = stringOf(item, field);
        for (String value : wanted.split(",")) {
            if (value.trim().equalsIgnoreCase(actual)) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------------------------------
    // Storage helpers

    private List<JsonObject> collection(String name) {
        List<JsonObject> items = store.get(name);
        if (items == null) {
            throw new IllegalArgumentException("No collection " + name);
        }
        return items;
    }

    private JsonObject stored(String collection, int id) {
        for (JsonObject item : collection(collection)) {
            if (item.get("id").getAsInt() == id) {
                return item;
            }
        }
        return null;
    }

    private JsonObject require(String collection, String id) {
        JsonObject item;
        try {
            item = stored(collection, Integer.parseInt(id));
        } catch (NumberFormatException e) {
            throw new ApiException(404, "No such endpoint");
        }
        if (item == null) {
            throw new ApiException(404, "No " + collection + " " + id);
        }
        return item;
    }

    private JsonObject findBy(String collection, String field, String value) {
        for (JsonObject item : collection(collection)) {
            if (value.equals(stringOf(item, field))) {
                return item;
            }
        }
        return null;
    }

    private List<JsonObject> childrenOf(String collection, String parentKey, JsonObject parent) {
        List<JsonObject> children = new ArrayList<>();
        for (JsonObject item : collection(collection)) {
            if (intEquals(item.get(parentKey), parent.get("id"))) {
                children.add(item);
            }
        }
        return children;
    }

    /**
     * Copies the given fields onto the stored item of the same id (a JSON null removes one) and
     * returns it. The keys named in assembled are put together on GET, so they are not stored.
     */
    private JsonObject update(String collection, JsonObject given, String... assembled) {
        JsonObject item = require(collection, String.valueOf(idOf(given)));
        List<String> skip = Arrays.asList(assembled);
        for (Map.Entry<String, JsonElement> entry : given.entrySet()) {
            if (entry.getKey().equals("id") || skip.contains(entry.getKey())) {
                continue;
            }
            if (entry.getValue().isJsonNull()) {
                item.remove(entry.getKey());
            } else {
                item.add(entry.getKey(), entry.getValue().deepCopy());
            }
        }
        return item;
    }

    private static int idOf(JsonObject given) {
        if (!has(given, "id")) {
            throw new ApiException(400, "id missing");
        }
        return given.get("id").getAsInt();
    }

    /** Items whose field equals the integer parameter, or all when it is absent. */
    private List<JsonObject> filter(List<JsonObject> items, Map<String, String> query, String key, String field) {
        Integer wanted = intParam(query, key);
        if (wanted == null) {
            return items;
        }
        List<JsonObject> kept = new ArrayList<>();
        for (JsonObject item : items) {
            if (intEquals(item.get(field), new JsonPrimitive(wanted))) {
                kept.add(item);
            }
        }
        return kept;
    }

    /** archive=0/1 and active=0/1, when given, must equal the item's flags. */
    private static boolean flagsMatch(JsonObject item, Map<String, String> query) {
        for (String flag : new String[]{"archive", "active"}) {
            String wanted = stringParam(query, flag);
            if (wanted != null && truth(wanted) != bool(item, flag)) {
                return false;
            }
        }
        return true;
    }

    /** offset (rows to skip) and limit, when given. */
    private static List<JsonObject> page(List<JsonObject> items, Map<String, String> query) {
        Integer offset = intParam(query, "offset");
        Integer limit = intParam(query, "limit");
        int from = Math.min(items.size(), Math.max(0, offset == null ? 0 : offset));
        int to = limit == null ? items.size() : Math.min(items.size(), from + Math.max(0, limit));
        return items.subList(from, to);
    }

    /**
     * Drops the fields named in excludeFields (comma-separated, any case); "all" drops the
     * assembled child list.
     */
    private static JsonObject exclude(JsonObject json, Map<String, String> query, String childList) {
        excludeFields(json, query, childList);
        return json;
    }

    private static void excludeFields(JsonObject json, Map<String, String> query, String childList) {
        String fields = stringParam(query, "excludeFields");
        if (fields == null) {
            return;
        }
        for (String field : fields.split(",")) {
            String name = field.trim();
            if (name.equalsIgnoreCase("all")) {
                json.remove(childList);
            }
            for (String key : new ArrayList<>(json.keySet())) {
                if (key.equalsIgnoreCase(name) && !key.equals("id")) {
                    json.remove(key);
                }
            }
        }
    }

    private static List<JsonObject> sortById(List<JsonObject> items) {
        return sortBy(items, "id");
    }

    private static List<JsonObject> sortBy(List<JsonObject> items, String key) {
        List<JsonObject> sorted = new ArrayList<>(items);
        sorted.sort((a, b) -> {
            int byKey = compareValues(a.get(key), b.get(key));
            return byKey != 0 ? byKey : Integer.compare(a.get("id").getAsInt(), b.get("id").getAsInt());
        });
        return sorted;
    }

    /** Numbers by value, other values as text; a missing value sorts first. */
    private static int compareValues(JsonElement a, JsonElement b) {
        boolean aMissing = a == null || a.isJsonNull();
        boolean bMissing = b == null || b.isJsonNull();
        if (aMissing || bMissing) {
            return Boolean.compare(!aMissing, !bMissing);
        }
        if (a.isJsonPrimitive() && b.isJsonPrimitive() && a.getAsJsonPrimitive().isNumber() && b.getAsJsonPrimitive().isNumber()) {
            return a.getAsBigDecimal().compareTo(b.getAsBigDecimal());
        }
        return a.toString().compareTo(b.toString());
    }

    // ---------------------------------------------------------------------------------------
    // Small helpers

    private Reply ok(JsonElement json) {
        return new Reply(200, gson.toJson(json));
    }

    private Reply error(int status, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("status", status);
        json.addProperty("message", message);
        return new Reply(status, gson.toJson(json));
    }

    private static void requireMethod(String method, String wanted) {
        if (!method.equals(wanted)) {
            throw new ApiException(405, "Method " + method + " not allowed here");
        }
    }

    private static void requireNoSub(String sub) {
        if (sub != null) {
            throw new ApiException(404, "No such endpoint");
        }
    }

    private static JsonObject parseObject(String body) {
        JsonElement json = parse(new StringReader(body));
        if (!json.isJsonObject()) {
            throw new ApiException(400, "A JSON object is expected");
        }
        return json.getAsJsonObject();
    }

    /** The instance form, as Gson 2.8.5 (the version converter-gson brings) has no static one. */
    @SuppressWarnings("deprecation")
    private static JsonElement parse(Reader reader) {
        return new JsonParser().parse(reader);
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Query keys are matched ignoring case (callers send companyID and companyId alike). */
    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            String key = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8");
            String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8");
            query.put(key, value);
        }
        return query;
    }

    /** The parameter, or null when it is absent, empty or "null". */
    private static String stringParam(Map<String, String> query, String key) {
        String value = query.get(key);
        return value == null || value.trim().isEmpty() || value.equals("null") ? null : value.trim();
    }

    private static Integer intParam(Map<String, String> query, String key) {
        String value = stringParam(query, key);
        try {
            return value == null ? null : Integer.valueOf(value);
        } catch (NumberFormatException e) {
            throw new ApiException(400, key + " is not a number: " + value);
        }
    }

    private static boolean truth(String value) {
        return value.equals("1") || value.equalsIgnoreCase("true");
    }

    private static boolean has(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull();
    }

    private static String stringOf(JsonObject json, String key) {
        return has(json, key) ? json.get(key).getAsString() : null;
    }

    private static boolean bool(JsonObject json, String key) {
        return has(json, key) && json.get(key).getAsBoolean();
    }

    private static JsonArray array(JsonObject json, String key) {
        return has(json, key) ? json.getAsJsonArray(key) : new JsonArray();
    }

    private static boolean intEquals(JsonElement a, JsonElement b) {
        return a != null && b != null && !a.isJsonNull() && !b.isJsonNull() && a.getAsInt() == b.getAsInt();
    }

    private static BigDecimal money(JsonObject json, String key) {
        return has(json, key) ? json.get(key).getAsBigDecimal() : ZERO;
    }

    private static BigDecimal scale(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP);
    }

    private static JsonArray toArray(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) {
            array.add(item.deepCopy());
        }
        return array;
    }
}
