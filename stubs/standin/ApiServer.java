/*
 * Routes are tried in the order they were added, and the first route whose method matches and
 * whose pattern matches the whole URI wins; each {name} in a pattern matches one segment with no
 * slash. Credentials are checked for every path outside /gateway/ before routing, so an unknown
 * path with bad credentials gives 401, not 404. The handler runs while holding the lock on the
 * shared store. A Redirect result becomes a 303 with a Location header, a byte array is sent as
 * image/jpeg, and any other result is sent as JSON. An HttpError ends the call with its status and
 * a {} body, and any other exception is printed and becomes a 500.
 */
package standin;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoWSD;

/**
 * One of the two stand-in servers: routes HTTP calls to handlers after HTTP Basic authentication
 * against the shared user store, writes the handlers' results as JSON, and answers WebSocket
 * request frames on the paths given to it. Handlers run one at a time over the shared store.
 */
public class ApiServer extends NanoWSD {

    static final ObjectMapper JSON = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /** Answers one call; a null result is sent as {}. */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.handler = handler;
            Matcher m = Pattern.compile("\\{(\\w+)}").matcher(path);
            StringBuilder regex = new StringBuilder();
            int last = 0;
            while (m.find()) {
                regex.append(Pattern.quote(path.substring(last, m.start()))).append("([^/]+)");
                names.add(m.group(1));
                last = m.end();
            }
            regex.append(Pattern.quote(path.substring(last)));
            this.pattern = Pattern.compile(regex.toString());
        }
    }

    private final Store store;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, Handler> sockets = new HashMap<>();

    public ApiServer(int port, Store store) {
        super("127.0.0.1", port);
        this.store = store;
    }

    public void get(String path, Handler handler) {
        routes.add(new Route("GET", path, handler));
    }

    public void post(String path, Handler handler) {
        routes.add(new Route("POST", path, handler));
    }

    public void put(String path, Handler handler) {
        routes.add(new Route("PUT", path, handler));
    }

    public void delete(String path, Handler handler) {
        routes.add(new Route("DELETE", path, handler));
    }

    /** Each text frame on this path is one request ({"param":{...}}); the reply is one JSON frame. */
    public void socket(String path, Handler handler) {
        sockets.put(path, handler);
    }

    @Override
    protected Response serveHttp(IHTTPSession session) {
        try {
            byte[] body = readBody(session);
            // A payment gateway sends the payer's browser to /gateway/..., without the app's credentials.
            User user = session.getUri().startsWith("/gateway/") ? null : authenticate(session.getHeaders().get("authorization"));
            String method = session.getMethod().name();
            if (user != null) {
                user.userAgent = session.getHeaders().get("user-agent");
                String version = session.getHeaders().getOrDefault("-ver-code", "").trim();
                user.versionCode = version.matches("\\d+") ? Integer.valueOf(version) : null;
            }
            for (Route route : routes) {
                Matcher m = route.pattern.matcher(session.getUri());
                if (route.method.equals(method) && m.matches()) {
                    Map<String, String> variables = new LinkedHashMap<>();
                    for (int i = 0; i < route.names.size(); i++) {
                        variables.put(route.names.get(i), m.group(i + 1));
                    }
                    synchronized (store) {
                        return reply(route.handler.handle(new Call(method, user, variables, query(session), body)));
                    }
                }
            }
            throw new HttpError(404);
        } catch (HttpError e) {
            return newFixedLengthResponse(status(e.status), "application/json; charset=utf-8", "{}");
        } catch (Exception e) {
            e.printStackTrace();
            return newFixedLengthResponse(status(500), "application/json; charset=utf-8", "{}");
        }
    }

    /** A WebSocket handshake is refused with 401 or 404 before it is upgraded. */
    @Override
    public Response serve(IHTTPSession session) {
        if (isWebsocketRequested(session)) {
            try {
                authenticate(session.getHeaders().get("authorization"));
                if (!sockets.containsKey(session.getUri())) {
                    throw new HttpError(404);
                }
            } catch (HttpError e) {
                return newFixedLengthResponse(status(e.status), "application/json; charset=utf-8", "{}");
            }
        }
        return super.serve(session);
    }

    @Override
    protected WebSocket openWebSocket(IHTTPSession handshake) {
        Handler handler = sockets.get(handshake.getUri());
        User caller = authenticate(handshake.getHeaders().get("authorization"));
        return new WebSocket(handshake) {
            @Override
            protected void onOpen() {
            }

            @Override
            protected void onClose(WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
            }

            @Override
            protected void onMessage(WebSocketFrame message) {
                try {
                    Map<String, String> parameters = new HashMap<>();
                    Map<?, ?> param = (Map<?, ?>) JSON.readValue(message.getTextPayload(), Map.class).get("param");
                    if (param != null) {
                        param.forEach((k, v) -> parameters.put(String.valueOf(k), v == null ? null : String.valueOf(v)));
                    }
                    String reply;
                    synchronized (store) {
                        reply = JSON.writeValueAsString(handler.handle(new Call("WS", caller, new HashMap<>(), parameters, new byte[0])));
                    }
                    send(reply);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onPong(WebSocketFrame pong) {
            }

            @Override
            protected void onException(IOException exception) {
            }
        };
    }

    private User authenticate(String authorization) {
        if (authorization != null && authorization.startsWith("Basic ")) {
            String pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = pair.indexOf(':');
            if (colon > 0) {
                synchronized (store) {
                    User user = store.authenticate(pair.substring(0, colon), pair.substring(colon + 1));
                    if (user != null) {
                        return user;
                    }
                }
            }
        }
        throw new HttpError(401);
    }

    private static Map<String, String> query(IHTTPSession session) {
        Map<String, String> query = new HashMap<>();
        session.getParameters().forEach((k, v) -> query.put(k, v.isEmpty() ? null : v.get(0)));
        return query;
    }

    private static byte[] readBody(IHTTPSession session) throws IOException {
        String length = session.getHeaders().get("content-length");
        int size = length == null ? 0 : Integer.parseInt(length.trim());
        byte[] body = new byte[size];
        InputStream in = session.getInputStream();
        int read = 0;
        while (read < size) {
            int n = in.read(body, read, size - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        return body;
    }

    /** A handler's answer sending the client on to another address (303). */
    public static final class Redirect {
        final String location;

        public Redirect(String location) {
            this.location = location;
        }
    }

    private static Response reply(Object result) throws IOException {
        if (result instanceof Redirect) {
            Response response = newFixedLengthResponse(Response.Status.REDIRECT_SEE_OTHER, "text/plain", "");
            response.addHeader("Location", ((Redirect) result).location);
            return response;
        }
        if (result instanceof byte[]) {
            byte[] bytes = (byte[]) result;
            return newFixedLengthResponse(Response.Status.OK, "image/jpeg", new ByteArrayInputStream(bytes), bytes.length);
        }
        byte[] json = result == null ? "{}".getBytes(StandardCharsets.UTF_8) : JSON.writeValueAsBytes(result);
        return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", new ByteArrayInputStream(json), json.length);
    }

    private static Response.IStatus status(int code) {
        return new Response.IStatus() {
            @Override
            public String getDescription() {
                return code + " " + (code == 401 ? "Unauthorized" : "Error");
            }

            @Override
            public int getRequestStatus() {
                return code;
            }
        };
    }
}
