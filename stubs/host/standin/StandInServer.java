/*
 * Stand-in for the three servers that the code names by host, which can't be had: the protection
 * list (http://service.example), the tracer (tracking-api.example, HTTP and HTTPS) and the reward
 * service (https://kr.adlatte.com). The hosts file given to the JVM maps those names to this
 * machine, and the JVM trusts the certificate that the build made. It prints what it receives.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    static final String TRACER = "/media/2/api/media/mediaservice.svc/";
    static final String REWARD = "/ad_mobile/ex_service/";

    /** Each request as it was printed. */
    public static final List<String> received = new CopyOnWriteArrayList<>();
    public static HttpServer http;
    public static HttpsServer https;

    /** The key that the reward service made for each DEVICE_ID. */
    static final Map<String, String> keys = new ConcurrentHashMap<>();

    /** Starts once per JVM; hackApps are the package names of the protection list. */
    public static synchronized void start(String... hackApps) throws Exception {
        if (http != null) {
            return;
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = "standin".toCharArray();
        try (FileInputStream in = new FileInputStream("target/standin.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        String list = "{\"packagename\":[\"" + String.join("\",\"", hackApps) + "\"]}";
        http.createContext("/common/protect/check", exchange -> {
            print(exchange, "");
            reply(exchange, list);
        });
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext(TRACER, StandInServer::tracer);
            server.start();
        }
        https.createContext(REWARD, StandInServer::reward);
    }

    /** Tracking requests get "OK"; Connect and CallForCS get the JSON that ATParserModel reads. */
    static void tracer(HttpExchange exchange) throws IOException {
        String raw = exchange.getRequestURI().getRawQuery();
        String query = new String(Base64.getDecoder().decode(raw.substring(2)), StandardCharsets.UTF_8);
        print(exchange, query);
        String call = exchange.getRequestURI().getPath().substring(TRACER.length());
        String activity = form(query).get("activity");
        String answer;
        if (call.equals("Tracking")) {
            answer = "OK";
        } else if (call.equals("CallForCS")) {
            answer = "{\"Result\":true,\"ResultCode\":1,\"ResultMsg\":\"current step\",\"IsCPE\":true,"
                    + "\"CPEInfo\":{\"IsPopUp\":true,\"Title\":\"adPOPcorn\",\"Message\":\"Step 1 of 3: " + activity
                    + "\",\"MaxStep\":3,\"CurrentStep\":1}}";
        } else if (activity.equals("broken")) {
            answer = "{\"Result\":true}";
        } else {
            // A numeric activity asks for that ResultCode, "fail" for a false Result.
            String code = activity.matches("-?\\d+") ? activity : "1";
            answer = "{\"Result\":" + !activity.equals("fail") + ",\"ResultCode\":" + code
                    + ",\"ResultMsg\":\"" + activity + " connected\",\"IsCPE\":false}";
        }
        reply(exchange, answer);
    }

    /** appexec_encrypt.php makes a key for the DEVICE_ID; appexec_reward.php accepts only that key. */
    static void reward(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        print(exchange, "UserInfo: " + exchange.getRequestHeaders().getFirst("UserInfo") + " params: " + body);
        Map<String, String> params = form(body);
        String deviceId = params.get("DEVICE_ID");
        String answer;
        if (exchange.getRequestURI().getPath().endsWith("appexec_encrypt.php")) {
            answer = result(1, keys.computeIfAbsent(deviceId, id -> UUID.randomUUID().toString().replace("-", "")));
        } else if (keys.containsKey(deviceId) && keys.get(deviceId).equals(params.get("key"))) {
            answer = result(1, "REWARDED");
        } else {
            answer = result(-110, "NOT_REWARD_TARGET");
        }
        reply(exchange, answer);
    }

    static String result(int code, String message) {
        return "<RESULT><RESULT_CODE>" + code + "</RESULT_CODE><RESULT_MESSAGE>" + message + "</RESULT_MESSAGE></RESULT>";
    }

    static Map<String, String> form(String query) {
        Map<String, String> values = new HashMap<>();
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }

    static void print(HttpExchange exchange, String what) {
        String line = (exchange instanceof HttpsExchange ? "https://" : "http://")
                + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getPath() + " " + what;
        System.out.println("[server] " + line);
        received.add(line);
    }

    static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
