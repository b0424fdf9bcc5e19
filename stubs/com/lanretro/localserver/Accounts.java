package com.lanretro.localserver;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The users the sign-in stand-in knows and the tokens it has issued; the other servers ask it who a
 * token belongs to.
 */
public final class Accounts {
    /** One user: id in the data store, account GUID, sign-in name and password. */
    public static final class User {
        public final long id;
        public final String guid;
        public final String email;
        final String password;
        public final String firstName;
        public final String lastName;

        User(long id, String email, String password, String firstName, String lastName) {
            this.id = id;
            this.guid = UUID.randomUUID().toString().toUpperCase();
            this.email = email;
            this.password = password;
            this.firstName = firstName;
            this.lastName = lastName;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final AtomicLong nextId = new AtomicLong(1000);
    private final Map<String, User> byEmail = new ConcurrentHashMap<>();
    private final Map<String, User> tokens = new ConcurrentHashMap<>();

    /** Adds a user (or returns the one with that e-mail); false for a taken address is the caller's check. */
    public User addUser(String email, String password, String firstName, String lastName) {
        return byEmail.computeIfAbsent(email.toLowerCase(),
                e -> new User(nextId.incrementAndGet(), email, password, firstName, lastName));
    }

    public User find(String email) {
        return email == null ? null : byEmail.get(email.toLowerCase());
    }

    /** The user whose name and password match, or null. */
    public User check(String email, String password) {
        User user = find(email);
        return user != null && user.password.equals(password) ? user : null;
    }

    /** A new random token of the given kind (e.g. "AT", "RT", "TGT", "ST") for the user. */
    public String issue(String kind, User user) {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        String token = kind + "-" + Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        tokens.put(token, user);
        return token;
    }

    /** The user the token was issued to (any kind, or only the given kind), or null. */
    public User owner(String token, String kind) {
        if (token == null || (kind != null && !token.startsWith(kind + "-"))) {
            return null;
        }
        return tokens.get(token);
    }

    public void revoke(String token) {
        if (token != null) {
            tokens.remove(token);
        }
    }
}
