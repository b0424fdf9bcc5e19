package com.lanretro.localserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

/**
 * Stand-in for the sign-in service (mounted at /sso): creates accounts and signs users in with
 * name and password, issuing the tokens the SDK asks for. v1: /tgts/login, /tgts/st, /tgts/profile,
 * /tgts/logout, /llts, /accounts/create, /accounts/exists. v2: /sso/api/account (POST create, GET
 * profile, HEAD /{email} exists) and /sso/oidc1/tokens (grant_type password or refresh_token).
 * A wrong password or unknown token gets 401. The id token is an OpenID JWT left unsigned (alg none):
 * the service's signing is not rebuilt.
 */
final class SignInServer implements HttpHandler {
    private final Accounts accounts;
    private final Gson gson = new Gson();

    SignInServer(Accounts accounts) {
        this.accounts = accounts;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/sso".length());
        String method = exchange.getRequestMethod();
        try {
            if (path.startsWith("/sso/api/account")) {
                accountV2(exchange, method, path.substring("/sso/api/account".length()));
            } else if (path.equals("/sso/oidc1/tokens") && method.equals("POST")) {
                tokens(exchange);
            } else if (method.equals("POST")) {
                v1(exchange, path, gson.fromJson(new String(Http.body(exchange), StandardCharsets.UTF_8), JsonObject.class));
            } else {
                Http.sendText(exchange, 404, "not found");
            }
        } catch (RuntimeException e) {
            Http.sendJson(exchange, 400, "{\"DetailedStatus\":400}");
        }
    }

    private void v1(HttpExchange exchange, String path, JsonObject body) throws IOException {
        switch (path) {
            case "/accounts/create": {
                if (accounts.find(str(body, "email")) != null) {
                    Http.sendJson(exchange, 409, "{\"DetailedStatus\":2108}");
                    return;
                }
                accounts.addUser(str(body, "email"), str(body, "password"), str(body, "firstName"), str(body, "lastName"));
                Http.sendJson(exchange, 200, "{}");
                return;
            }
            case "/accounts/exists": {
                JsonObject reply = new JsonObject();
                reply.addProperty("success", String.valueOf(accounts.find(str(body, "email")) != null));
                Http.sendJson(exchange, 200, reply.toString());
                return;
            }
            case "/llts":
            case "/tgts/login": {
                Accounts.User user = body.has("llt") && !body.get("llt").isJsonNull()
                        ? accounts.owner(str(body, "llt"), "LLT")
                        : accounts.check(str(body, "email"), str(body, "password"));
                if (user == null) {
                    Http.sendJson(exchange, 401, "{\"DetailedStatus\":401}");
                    return;
                }
                JsonObject reply = new JsonObject();
                reply.addProperty("tgt", accounts.issue("TGT", user));
                if (path.equals("/llts") || body.has("llt")) {
                    reply.addProperty("llt", body.has("llt") ? str(body, "llt") : accounts.issue("LLT", user));
                }
                Http.sendJson(exchange, 200, reply.toString());
                return;
            }
            case "/tgts/st": {
                Accounts.User user = accounts.owner(str(body, "tgt"), "TGT");
                if (user == null) {
                    Http.sendJson(exchange, 401, "{\"DetailedStatus\":401}");
                    return;
                }
                JsonObject reply = new JsonObject();
                reply.addProperty("st", accounts.issue("ST", user));
                Http.sendJson(exchange, 200, reply.toString());
                return;
            }
            case "/tgts/profile": {
                Accounts.User user = accounts.owner(str(body, "tgt"), "TGT");
                if (user == null) {
                    Http.sendJson(exchange, 401, "{\"DetailedStatus\":401}");
                    return;
                }
                JsonObject reply = new JsonObject();
                reply.addProperty("email", user.email);
                reply.addProperty("firstName", user.firstName);
                reply.addProperty("lastName", user.lastName);
                Http.sendJson(exchange, 200, reply.toString());
                return;
            }
            case "/tgts/logout": {
                accounts.revoke(str(body, "tgt"));
                Http.sendJson(exchange, 200, "{}");
                return;
            }
            default:
                Http.sendText(exchange, 404, "not found");
        }
    }

    private void accountV2(HttpExchange exchange, String method, String rest) throws IOException {
        if (method.equals("HEAD")) {
            Http.send(exchange, accounts.find(rest.startsWith("/") ? rest.substring(1) : rest) != null ? 200 : 404, null, null);
        } else if (method.equals("POST")) {
            JsonObject body = gson.fromJson(new String(Http.body(exchange), StandardCharsets.UTF_8), JsonObject.class);
            if (accounts.find(str(body, "email")) != null) {
                Http.sendJson(exchange, 409, "{\"DetailedStatus\":2108}");
                return;
            }
            accounts.addUser(str(body, "email"), str(body, "password"), str(body, "firstName"), str(body, "lastName"));
            Http.sendJson(exchange, 200, "{\"success\":\"true\"}");
        } else if (method.equals("GET")) {
            // Authorization: Basic base64(":" + credential), the credential being an access token
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            Accounts.User user = null;
            if (auth != null && auth.startsWith("Basic ")) {
                String decoded = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
                user = accounts.owner(decoded.startsWith(":") ? decoded.substring(1) : decoded, null);
            }
            if (user == null) {
                Http.sendJson(exchange, 401, "{\"DetailedStatus\":401}");
                return;
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("accountGUID", user.guid);
            reply.addProperty("email", user.email);
            reply.addProperty("firstName", user.firstName);
            reply.addProperty("lastName", user.lastName);
            Http.sendJson(exchange, 200, reply.toString());
        } else {
            Http.sendText(exchange, 405, "method not allowed");
        }
    }

    private void tokens(HttpExchange exchange) throws IOException {
        Map<String, String> form = Http.form(new String(Http.body(exchange), StandardCharsets.UTF_8));
        Accounts.User user;
        if ("refresh_token".equals(form.get("grant_type"))) {
            user = accounts.owner(form.get("refresh_token"), "RT");
        } else if ("password".equals(form.get("grant_type"))) {
            user = accounts.check(form.get("username"), form.get("password"));
        } else {
            user = null;
        }
        if (user == null) {
            Http.sendJson(exchange, 401, "{\"error\":\"invalid_grant\",\"DetailedStatus\":401}");
            return;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", accounts.issue("AT", user));
        reply.addProperty("refresh_token", accounts.issue("RT", user));
        reply.addProperty("id_token", idToken(user));
        reply.addProperty("token_type", "Bearer");
        reply.addProperty("expires_in", 3600);
        Http.sendJson(exchange, 200, reply.toString());
    }

    private String idToken(Accounts.User user) {
        JsonObject claims = new JsonObject();
        claims.addProperty("jti", accounts.issue("ID", user));
        claims.addProperty("sub", user.guid);
        claims.addProperty("email", user.email);
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        return encoder.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
    }

    private static String str(JsonObject body, String name) {
        return body != null && body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : null;
    }
}
