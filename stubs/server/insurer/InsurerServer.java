// Stand-in for the insurer's m.jsp service, which can't be had here: the JDK's HTTPS server on port 8008
// computes every answer from the data file beside it (stubs/server/insurer-data.json). Activation codes
// are random and "sent by SMS" by printing them on standard output. Its certificate is self-signed, made
// by the JDK's keytool, and written to the trust store that the JVM is given as javax.net.ssl.trustStore.
package insurer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InsurerServer {

    public static final String DATA_FILE = "stubs/server/insurer-data.json";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static HttpServer server;
    private static JSONObject data;
    private static long startMillis;
    private static final Map<String, String> codesSent = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? args[0] : DATA_FILE);
    }

    /** Starts the server once; later calls leave the running one as it is. */
    public static synchronized void start(String dataFile) throws IOException, JSONException, GeneralSecurityException, InterruptedException {
        if (server != null) {
            return;
        }
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        startMillis = System.currentTimeMillis();
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8008), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
        server = https;
        server.createContext("/m.jsp", InsurerServer::handle);
        server.start();
        System.out.println("insurer stand-in listening on port 8008 with " + dataFile);
    }

    /** Makes the certificate once, for the host names of stubs/hosts, and trusts it as a device trusts the insurer's. */
    private static SSLContext tlsContext() throws IOException, GeneralSecurityException, InterruptedException {
        Path trustStore = Paths.get(System.getProperty("javax.net.ssl.trustStore", "target/insurer-trust.p12"));
        Path keyStore = trustStore.resolveSibling("insurer-key.p12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "stand-in").toCharArray();
        if (!Files.exists(keyStore)) {
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-keystore", keyStore.toString(), "-storepass", new String(password), "-alias", "insurer",
                    "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=insurer stand-in",
                    "-ext", "SAN=dns:api.example,dns:payments.example,dns:lifepay.insurer.example").inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool could not make " + keyStore);
            }
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            keys.load(in, password);
        }
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, password);
        trusted.setCertificateEntry("insurer", keys.getCertificate("insurer"));
        try (OutputStream out = Files.newOutputStream(trustStore)) {
            trusted.store(out, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    /** The last activation code sent by SMS to this mobile number, or null. */
    public static String lastCodeSentTo(String mobile) {
        return codesSent.get(mobile);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(URLDecoder.decode(nameValue[0], "UTF-8"),
                    nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
        }
        byte[] body;
        try {
            body = answer(query).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static JSONArray answer(Map<String, String> query) throws JSONException {
        String service = query.get("service");
        if ("login".equals(service)) {
            return login(query);
        }
        String code = query.get("contractCode");
        String nationalCode = query.get("nationalCode");
        if (!("history".equals(service) || "firstToPay".equals(service)) || code == null || nationalCode == null) {
            return response("FAIL_ERROR");
        }
        JSONObject[] found = find(code);
        if (found == null || !found[0].getString("nationalCode").equals(nationalCode)) {
            return response("FAIL_IDENTIFY");
        }
        JSONArray installments = found[1].getJSONArray("installments");
        JSONArray result = new JSONArray();
        JSONObject firstToPay = null;
        for (int i = 0; i < installments.length(); i++) {
            JSONObject installment = installments.getJSONObject(i);
            boolean paid = installment.has("paid");
            result.put(new JSONObject()
                    .put("ORDER", installment.getInt("order"))
                    .put("AMOUNT", installment.getInt("amount"))
                    .put("DUE_DATE", date(installment, "due"))
                    .put("PAYMENT_DATE", paid ? date(installment, "paid") : 0)
                    .put("STATE", paid ? "PAYED" : "UNPAID")
                    .put("BILL_ID", installment.getString("bill"))
                    .put("PAYMENT_ID", installment.getString("payment")));
            if (!paid && (firstToPay == null || date(installment, "due") < firstToPay.getLong("DUE_DATE"))) {
                firstToPay = result.getJSONObject(i);
            }
        }
        if ("history".equals(service)) {
            return result;
        }
        return firstToPay == null ? new JSONArray() : new JSONArray().put(firstToPay);
    }

    private static JSONArray login(Map<String, String> query) throws JSONException {
        String notice = data.optString("notice");
        if (!notice.isEmpty()) {
            return new JSONArray().put(new JSONObject().put("serviceMessage", notice));
        }
        for (String name : new String[]{"nationalCode", "contractCode", "phone", "serial", "birthYear", "ac"}) {
            if (query.get(name) == null) {
                return response("FAIL_ERROR");
            }
        }
        JSONObject[] found = find(query.get("contractCode"));
        if (found == null) {
            return response("FAIL_INSURANCE");
        }
        JSONObject person = found[0];
        for (String name : new String[]{"nationalCode", "serial", "birthYear"}) {
            if (!person.getString(name).equals(query.get(name))) {
                return response("FAIL_IDENTIFY");
            }
        }
        String phone = query.get("phone");
        if (!person.getString("mobile").equals(phone)) {
            return response("FAIL_MOBILE");
        }
        if (query.get("ac").isEmpty()) {
            String code = String.valueOf(10000 + random.nextInt(90000));
            codesSent.put(phone, code);
            System.out.println("SMS to " + phone + ": activation code " + code);
            return response("SUCCESS_SMS");
        }
        if (!query.get("ac").equals(codesSent.get(phone))) {
            return response("FAIL_ACTIVATION_CODE");
        }
        JSONArray policies = person.getJSONArray("policies");
        JSONArray result = new JSONArray();
        for (int i = 0; i < policies.length(); i++) {
            JSONObject policy = policies.getJSONObject(i);
            result.put(new JSONObject()
                    .put("contractCode", policy.getString("code"))
                    .put("ownerName", policy.getString("owner"))
                    .put("message", policy.getString("message")));
        }
        return result;
    }

    /** The holder and the policy with this code, or null. */
    private static JSONObject[] find(String code) throws JSONException {
        JSONArray people = data.getJSONArray("people");
        for (int i = 0; i < people.length(); i++) {
            JSONArray policies = people.getJSONObject(i).getJSONArray("policies");
            for (int j = 0; j < policies.length(); j++) {
                if (policies.getJSONObject(j).getString("code").equals(code)) {
                    return new JSONObject[]{people.getJSONObject(i), policies.getJSONObject(j)};
                }
            }
        }
        return null;
    }

    /** A date of the data file, given in days after (or, negative, before) the server's start. */
    private static long date(JSONObject installment, String name) throws JSONException {
        return startMillis + installment.getInt(name) * DAY_MILLIS;
    }

    private static JSONArray response(String value) throws JSONException {
        return new JSONArray().put(new JSONObject().put("BPP_RESPONSE", value));
    }
}
