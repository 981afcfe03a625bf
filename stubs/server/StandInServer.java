package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the platform's servers (sign-in, account, notifications, H-coin billing, SDK config
 * and event record), on the loopback at PORT, where the "local" environment's settings point.
 * An account is registered on its first login; tokens are issued, checked and forgotten on logout.
 * Billing answers unpaid: a user's coins start at 0 and only a test's own setCoins gives some.
 */
public class StandInServer {
    public static final int PORT = 8365;
    public static final String DEFAULT_CONFIG = "{\"singular\":[\"1001\"],\"matomo\":[\"1001\"],\"customEventRecord\":[\"1001\"],\"adsOn\":true,"
            + "\"languages\":[\"zh-TW\",\"zh-CN\",\"en-US\"],\"defaultLanguage\":\"zh-TW\",\"topUpPageUrl\":\"http://{host}/top-up\","
            + "\"transactionRecordPageUrl\":\"http://{host}/transactions\",\"faqPageUrl\":\"http://{host}/faq/{lang}\",\"webSiteUrl\":\"http://{host}/live-chat\","
            + "\"noticePageUrl\":\"http://{host}/notice/{lang}\",\"notificationPageUrl\":\"http://{host}/notification-page\",\"adsPageUrl\":\"http://{host}/ads\"}";
    /** The SDK config it serves ("{host}" stands for its own address); null: it doesn't answer. */
    public static volatile String config = DEFAULT_CONFIG;
    /** What the event record received. */
    public static final List<JSONObject> events = new CopyOnWriteArrayList<>();

    private static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private static final Map<String, Account> tokens = new ConcurrentHashMap<>();
    private static HttpServer server;

    private static class Account {
        String userId;
        String password;
        String userSn;
        int freeCoins;
        int paidCoins;
        int unread;
        int showTime;
    }

    private static class Refusal extends Exception {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            server.createContext("/", StandInServer::handle);
            server.start();
        }
    }

    public static void setCoins(String userId, int freeCoins, int paidCoins) {
        accounts.get(userId).freeCoins = freeCoins;
        accounts.get(userId).paidCoins = paidCoins;
    }

    public static void setUnread(String userId, int unread, int showTimeSeconds) {
        accounts.get(userId).unread = unread;
        accounts.get(userId).showTime = showTimeSeconds;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String token = authorization == null ? "" : authorization.replaceFirst("^Bearer ?", "");
        Account user = tokens.get(token);
        int code = 200;
        String answer;
        try {
            answer = answer(exchange.getRequestURI().getPath(), body, user, token, exchange.getRequestHeaders().getFirst("Host"));
        } catch (Refusal refusal) {
            code = refusal.code;
            answer = refusal.getMessage();
        } catch (JSONException e) {
            code = 400;
            answer = e.getMessage();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static String answer(String path, String body, Account user, String token, String host) throws Refusal, JSONException {
        switch (path) {
            case "/ping":
                return "ok";
            case "/config":
                if (config == null) {
                    throw new Refusal(503, "No config");
                }
                return config.replace("{host}", host);
            case "/event":
                events.add(new JSONObject(body));
                return "{}";
            case "/login":
                return login(new JSONObject(body));
            default:
                break;
        }
        if (user == null) {
            throw new Refusal(401, "Unknown token");
        }
        JSONObject data = new JSONObject();
        synchronized (user) {
            switch (path) {
                case "/validate":
                    data.put("userSn", user.userSn).put("userId", user.userId);
                    break;
                case "/logout":
                    tokens.remove(token);
                    break;
                case "/user":
                    data.put("userEmail", "").put("pictureUrl", "").put("userName", user.userId).put("nickName", user.userId)
                            .put("freeCoinAmt", user.freeCoins).put("paidCoinAmt", user.paidCoins);
                    break;
                case "/notification":
                    data.put("unread", user.unread).put("showTime", user.showTime);
                    break;
                case "/pay":
                    JSONObject order = new JSONObject(body);
                    int price = order.getInt("price");
                    if (user.freeCoins + user.paidCoins < price) {
                        throw new Refusal(402, "Not enough H coins");
                    }
                    int fromFree = Math.min(price, user.freeCoins);
                    user.freeCoins -= fromFree;
                    user.paidCoins -= price - fromFree;
                    data.put("orderId", UUID.randomUUID().toString()).put("itemId", order.getString("itemId"))
                            .put("freeCoinAmt", user.freeCoins).put("paidCoinAmt", user.paidCoins);
                    break;
                default:
                    throw new Refusal(404, "No such page");
            }
        }
        return new JSONObject().put("data", data).toString();
    }

    private static String login(JSONObject request) throws Refusal, JSONException {
        Account fresh = new Account();
        fresh.userId = request.getString("account");
        fresh.password = request.getString("password");
        fresh.userSn = "U" + (1000 + accounts.size());
        Account account = accounts.computeIfAbsent(fresh.userId, id -> fresh);
        if (!account.password.equals(fresh.password)) {
            throw new Refusal(401, "Wrong password");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, account);
        return new JSONObject().put("data", new JSONObject().put("token", token).put("userSn", account.userSn)
                .put("userId", account.userId).put("isNewUser", account == fresh)).toString();
    }
}
