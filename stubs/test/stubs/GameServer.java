// Stand-in for the game's web server, on loopback: the order query, the bind check and the
// statistics record that the app posts to. start() points the JVM's http.proxyHost and
// http.proxyPort at it, so that the app's http://game.example/... addresses reach it unchanged.
// It keeps each request as "path?body" in received.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class GameServer implements HttpHandler {

    public static final List<String> received = new CopyOnWriteArrayList<String>();
    private static HttpServer server = null;

    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", new GameServer());
            server.start();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
        received.add(path + "?" + body);
        Map<String, String> form = new TreeMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String answer;
        try {
            if (path.endsWith("/orderQueryNew.php")) {
                answer = order(form);
            } else if (path.endsWith("/transfer_account.php")) {
                answer = bind(form);
            } else if (path.endsWith("/record.php")) {
                answer = "ok";
            } else {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        byte[] bytes = answer.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private static String order(Map<String, String> form) throws Exception {
        JSONObject answer = new JSONObject().put("data", new JSONObject());
        if (isEmpty(form.get("callbackInfo")) || isEmpty(form.get("amount"))
                || isEmpty(form.get("account_id"))) {
            return answer.put("status", "1").toString();
        }
        JSONObject order = new JSONObject();
        order.put("callbackInfo", form.get("callbackInfo"));
        order.put("amount", form.get("amount"));
        order.put("accountId", form.get("account_id"));
        order.put("cpOrderId", UUID.randomUUID().toString().replace("-", ""));
        order.put("signType", "MD5");
        order.put("sign", md5("accountId=" + order.get("accountId") + "amount=" + order.get("amount")
                + "callbackInfo=" + order.get("callbackInfo") + "cpOrderId=" + order.get("cpOrderId")));
        answer.getJSONObject("data").put("orderInfo", order);
        return answer.put("status", "0").toString();
    }

    private static String bind(Map<String, String> form) throws Exception {
        if (isEmpty(form.get("bind_account")) || isEmpty(form.get("passwd"))) {
            return new JSONObject().put("code", "1").put("msg", "账号或密码不能为空").toString();
        }
        return new JSONObject().put("code", "0").put("msg", "").toString();
    }

    private static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
