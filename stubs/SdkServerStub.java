/*
 * Stand-in for the SDK server and for CMCC's billing pages: `java stubs/SdkServerStub.java PORT`
 * from the project's folder. It hands out its RSA public key (service sys.publicKey), decodes the
 * fields that src/main/resources/sdkServer_service_config.json names (133 when a format-1 field
 * does not decrypt with its key), answers pay requests (services cmcc.*) unpaid, gives a new sid
 * on other services, answers GETs with a page, and prints each request it handles.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

public class SdkServerStub implements HttpHandler {
    private final HttpServer server;
    private final KeyPair keys;

    public SdkServerStub(int port) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this);
    }

    public int start() {
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        System.out.println("listening on port " + new SdkServerStub(Integer.parseInt(args[0])).start());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
        String answer;
        if ("GET".equals(exchange.getRequestMethod())) {
            // Every GET gets a page that only echoes the request URI, unlike CMCC's real billing
            // pages, which serve their own content.
            answer = "<html><body>" + exchange.getRequestURI() + "</body></html>";
            System.out.println("GET " + exchange.getRequestURI() + " User-Agent="
                    + exchange.getRequestHeaders().getFirst("User-Agent") + " Referer="
                    + exchange.getRequestHeaders().getFirst("Referer"));
        } else {
            String service = field(body, "service");
            answer = answer(service, body.substring(body.indexOf("\"data\"")));
            System.out.println("POST " + service + " " + body + " -> " + answer);
        }
        byte[] bytes = answer.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private String answer(String service, String data) {
        if (service.equals("sys.publicKey")) {
            return ok("\"publicKey\":\"" + Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()) + "\"");
        }
        try {
            String config = new String(Files.readAllBytes(Paths.get("src/main/resources/sdkServer_service_config.json")), "UTF-8");
            Matcher entry = Pattern.compile("\"service\":\\s*\"" + Pattern.quote(service) + "\",\\s*\"fields\":\\s*\\[(.*?)]").matcher(config);
            Matcher f = Pattern.compile("\"name\":\\s*\"(\\w+)\",\\s*\"securityFmt\":\\s*(\\d)").matcher(entry.find() ? entry.group(1) : "");
            while (f.find()) {
                byte[] value = Base64.getDecoder().decode(field(data, f.group(1)).replace("\\/", "/"));
                if (f.group(2).equals("1")) {
                    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
                    value = cipher.doFinal(value);
                }
                System.out.println("decoded " + f.group(1) + "=" + new String(value, "UTF-8"));
            }
        } catch (Exception e) {
            return "{\"code\":133,\"msg\":\"not decoded with this key\"}";
        }
        if (service.startsWith("cmcc.")) {
            return "{\"code\":0,\"msg\":\"unpaid\"}";
        }
        return ok("\"sid\":\"" + UUID.randomUUID() + "\",\"timeout\":1800");
    }

    private static String ok(String data) {
        return "{\"code\":1,\"msg\":\"ok\",\"data\":{" + data + "}}";
    }

    /** the string value of the first field called name in json */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\":\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }
}
