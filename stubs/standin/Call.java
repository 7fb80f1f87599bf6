/*
 * The helpers answer 400 for a missing or malformed path id and for a query number that is not a
 * number. A missing query name gives null or the fallback, and flag is true only for the text
 * "true" in any case.
 */
package standin;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.util.Map;

/** One request as a route handler sees it: the caller, path variables, query and body. */
public class Call {

    final String method;
    final User user;
    final Map<String, String> pathVariables;
    final Map<String, String> query;
    final byte[] body;

    Call(String method, User user, Map<String, String> pathVariables, Map<String, String> query, byte[] body) {
        this.method = method;
        this.user = user;
        this.pathVariables = pathVariables;
        this.query = query;
        this.body = body;
    }

    public User user() {
        return user;
    }

    public long id(String name) {
        try {
            return Long.parseLong(pathVariables.get(name));
        } catch (NumberFormatException e) {
            throw new HttpError(400);
        }
    }

    public String path(String name) {
        return pathVariables.get(name);
    }

    public String query(String name) {
        return query.get(name);
    }

    public String query(String name, String fallback) {
        String value = query.get(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    public Long queryLong(String name) {
        String value = query.get(name);
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw new HttpError(400);
        }
    }

    public boolean flag(String name) {
        return Boolean.parseBoolean(query.get(name));
    }

    public <T> T body(Class<T> type) {
        try {
            return ApiServer.JSON.readValue(body, type);
        } catch (IOException e) {
            throw new HttpError(400);
        }
    }

    public <T> T body(TypeReference<T> type) {
        try {
            return ApiServer.JSON.readValue(body, type);
        } catch (IOException e) {
            throw new HttpError(400);
        }
    }
}
