/*
 * Answers the app's panel requests by path: login checks the JSON body and issues a bearer token,
 * the two client endpoints pick their reply from the account inside that token, and the server
 * list is returned in two JSON shapes at once. before installs the dispatcher, starts the server
 * and points the app's static server-list URL at it, so the rule must wrap every test that reaches
 * the network; after shuts it down. dispatch is public so a test can wrap it in its own Dispatcher
 * and fail a single path.
 */
package com.valtavo.evoguard;

import com.google.gson.JsonObject;
import com.valtavo.evoguard.misc.AppConstants;
import com.valtavo.evoguard.misc.common.Utils;

import com.valtavo.evoguard.misc.SingletonData;

import java.util.ArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.rules.ExternalResource;

/**
 * The VPN panel, faked for tests on a MockWebServer: alice has one active service, bob two active
 * ones and a suspended one, carol none active. The server list holds one group of two servers,
 * one single-server group, a disabled and an offline server, all on this machine. A test's rule: it
 * runs for the test, which starts with no server list.
 */
public class FakePanel extends ExternalResource {
    /**
     * Public so tests can count requests or swap the dispatcher.
     */
    public final MockWebServer server = new MockWebServer();

    @Override
    protected void before() throws Throwable {
        // Set before start, so the very first request is already answered here.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return FakePanel.this.dispatch(request);
            }
        });
        server.start();
        // A static shared by the whole app; each test rewrites it with this server's port.
        AppConstants.SERVER_URL = server.url("/serverlist").toString();
        SingletonData.getInstance().setServerList(new ArrayList<>());
    }

    @Override
    protected void after() {
        try {
            // A shutdown error is swallowed so it cannot replace the test's own result.
            server.shutdown();
        } catch (Exception ignored) {
        }
    }

    /** The address a user types into the login form. */
    public String address() {
        // Ends in a slash, so panel page paths append directly, e.g. this address plus
        // auth/signup.
        return server.url("/").toString();
    }

    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        String auth = request.getHeader("Authorization");
        // Tokens are issued as token- followed by the email, so stripping the prefix recovers the
        // account; no header gives an empty name, which services maps to null and so to 401.
        String user = auth == null ? "" : auth.replace("Bearer token-", "");
        switch (path) {
            case "/client-v1/login":
                JsonObject body = com.google.gson.JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
                String email = body.get("email").getAsString();
                // Accepted only for a known account whose password is its email plus -pass, e.g.
                // account x with password x-pass.
                if (services(email) == null || !body.get("password").getAsString().equals(email + "-pass")) {
                    return new MockResponse().setResponseCode(401).setBody("{\"success\":false}");
                }
                // The user id 7 is the same user_id every service entry carries.
                return json("{\"success\":true,\"access_token\":\"token-" + email + "\",\"user\":{\"id\":7}}");
            case "/client-v1/vpnservices":
                return services(user) == null ? new MockResponse().setResponseCode(401)
                        : json("{\"success\":true,\"services\":[" + services(user) + "]}");
            case "/client-v1/addon-modules/smartersvpn":
                return services(user) == null ? new MockResponse().setResponseCode(401)
                        : json("{\"success\":true,\"connection\":{\"max_connections\":5,\"onlineusers\":2}}");
            case "/serverlist":
                return json(serverList(request.getRequestUrl().queryParameter("r")));
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    /**
     * Returns the account's services as comma-joined JSON objects ready to sit inside an array, or
     * null when the account is unknown, which each endpoint turns into 401.
     */
    private static String services(String email) {
        switch (email) {
            case "alice":
                return service(11, "Active", "Basic");
            case "bob":
                return service(21, "Active", "Family") + "," + service(22, "Active", "Business") + ","
                        + service(23, "Suspended", "Trial");
            case "carol":
                return service(31, "Terminated", "Old");
            default:
                return null;
        }
    }

    private static String service(int id, String status, String title) {
        return "{\"id\":" + id + ",\"user_id\":7,\"username\":\"vpn" + id + "\",\"password\":\"secret" + id
                + "\",\"next_due_date\":\"March 18, 2099\",\"status\":\"" + status + "\",\"products\":{\"title\":\"" + title + "\"}}";
    }

    private static String serverList(String random) {
        // Five entries in two groups; only Frankfurt, Berlin and Amsterdam are both Online and
        // Enabled, and Berlin has an empty ovpn field.
        String panelStyle = "{\"Germany\":[" + server("Frankfurt", "127.0.0.2", "client", "Online", "Enabled") + ","
                + server("Berlin", "127.0.0.3", "", "Online", "Enabled") + ","
                + server("Munich", "127.0.0.4", "client", "Online", "Disabled") + "],"
                + "\"Netherlands\":[" + server("Amsterdam", "127.0.0.5", "client", "Online", "Enabled") + ","
                + server("Rotterdam", "127.0.0.6", "client", "Offline", "Enabled") + "]}";
        // A second shape with capitalised keys, one entry, and ports for both the OpenVPN and
        // IKEv2 engines.
        String qrStyle = "{\"Germany\":[{\"Name\":\"Frankfurt\",\"Flag\":\"\",\"IP\":\"127.0.0.2\",\"openvpnPort\":\"1194\","
                + "\"ikevPort\":\"500\",\"type\":\"free\",\"ovpn\":\"client\",\"pem\":\"\",\"LB\":[],\"status\":\"Online\",\"server_status\":\"Enabled\"}]}";
        // success is sent as the string true, and sc is an md5 over a fixed prefix plus the
        // request's r parameter, so it changes with every r.
        return "{\"success\":\"true\",\"servers\":{\"server\":" + panelStyle + "},\"result\":\"success\",\"sc\":\""
                + Utils.md5("YOUR_SERVER_LIST_SALT" + random) + "\",\"data\":{\"Servers\":" + qrStyle + "}}";
    }

    private static String server(String name, String ip, String ovpn, String status, String serverStatus) {
        return "{\"server_name\":\"" + name + "\",\"flag\":\"\",\"server_ip\":\"" + ip + "\",\"server_port\":\"1194\","
                + "\"server_category\":\"free\",\"ovpn\":\"" + ovpn + "\",\"status\":\"" + status
                + "\",\"server_status\":\"" + serverStatus + "\"}";
    }
}
