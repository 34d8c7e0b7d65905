/*
 * Stands in for the app's own server (see StubServer): its users by phone with PIN, the
 * activation and restore codes it sends by SMS (written to the log), sign-in by PIN or fingerprint
 * token, wrong-PIN counting, PIN change and the session tokens (user/auth, user/create,
 * user/updateinfo, user/changepin).
 *
 * Rules: phones are 380 and nine digits, PINs 4 to 6 digits, SMS codes 4 digits good for 10 min.
 * Three wrong PINs in a row answer 105; the fourth answers 3000 and locks sign-in for 5 min (3000
 * to every try). A new PIN (restore code + new_pin) unlocks, ends the user's sessions and issues a
 * new fingerprint token. A session token lasts 30 min after its last use, then 104.
 */
package stubserver;

import static stubserver.StubServer.BAD_REQUEST;
import static stubserver.StubServer.PIN_NEEDED;
import static stubserver.StubServer.SESSION_TIMEOUT;
import static stubserver.StubServer.TOO_MANY_ATTEMPTS;
import static stubserver.StubServer.USER_EXISTS;
import static stubserver.StubServer.USER_NOT_FOUND;
import static stubserver.StubServer.WRONG_CODE;
import static stubserver.StubServer.WRONG_PIN;
import static stubserver.StubServer.need;
import static stubserver.StubServer.o;
import static stubserver.StubServer.str;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Users {

    /** A session token lasts this long after its last use. */
    static final long SESSION_MS = 30 * 60_000L;
    /** An SMS code is good for this long. */
    static final long CODE_MS = 10 * 60_000L;
    /** Wrong PINs in a row answered with 105; the next one locks the user. */
    static final int WRONG_PINS = 3;
    /** While locked, every sign-in gets 3000. */
    static final long LOCK_MS = 5 * 60_000L;

    static final class User {
        final int id;
        final String phone;
        String pin;
        boolean active;
        String activationCode;
        long activationCodeAt;
        String restoreCode;
        long restoreCodeAt;
        int wrongPins;
        long lockedUntil;
        String fingerprint;
        final List<Payments.Tx> history = new ArrayList<>();
        final List<Payments.TokenCard> cards = new ArrayList<>();
        Masterpass.Account masterpass;

        User(int id, String phone) {
            this.id = id;
            this.phone = phone;
        }
    }

    private static final class Session {
        final User user;
        long usedAt;

        Session(User user, long usedAt) {
            this.user = user;
            this.usedAt = usedAt;
        }
    }

    private final Map<String, User> byPhone = new HashMap<>();
    private final Map<Integer, User> byId = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();

    /** The user whose session token this is, or 104 when it is unknown or expired. */
    User session(String token) {
        Session session = token == null ? null : sessions.get(token);
        long now = System.currentTimeMillis();
        if (session == null || now - session.usedAt > SESSION_MS) {
            if (session != null) sessions.remove(token);
            throw new StubServer.Fail(SESSION_TIMEOUT, "The session has expired, please sign in again");
        }
        session.usedAt = now;
        return session.user;
    }

    /** user/auth: phone alone (106 known, 311 unknown), phone + pin, or phone + fingerprint token. */
    JsonObject auth(StubServer.Call call) {
        User user = byPhone.get(phone(call.body));
        boolean byPin = str(call.body, "pin") != null;
        boolean byFingerprint = str(call.body, "fingerprint") != null;
        if (user == null || !user.active) throw new StubServer.Fail(USER_NOT_FOUND, "No user with this phone number");
        if (!byPin && !byFingerprint) throw new StubServer.Fail(PIN_NEEDED, "Enter your PIN");
        long now = System.currentTimeMillis();
        if (user.lockedUntil > now) throw locked(user, now);
        if (byFingerprint) {
            if (!str(call.body, "fingerprint").equals(user.fingerprint)) {
                throw new StubServer.Fail(WRONG_PIN, "Fingerprint sign-in is no longer valid, enter your PIN");
            }
        } else if (!str(call.body, "pin").equals(user.pin)) {
            user.wrongPins++;
            if (user.wrongPins > WRONG_PINS) {
                user.wrongPins = 0;
                user.lockedUntil = now + LOCK_MS;
                throw locked(user, now);
            }
            throw new StubServer.Fail(WRONG_PIN, "Wrong PIN");
        }
        user.wrongPins = 0;
        return signIn(user);
    }

    private static StubServer.Fail locked(User user, long now) {
        long minutes = (user.lockedUntil - now + 59_999) / 60_000;
        return new StubServer.Fail(TOO_MANY_ATTEMPTS, "Too many wrong PINs, try again in " + minutes + " min");
    }

    /** user/create: a new user (or a not yet activated one again) and an activation code by SMS. */
    JsonObject create(StubServer.Call call) {
        String phone = phone(call.body);
        String pin = pin(call.body, "pin");
        User user = byPhone.get(phone);
        if (user != null && user.active) throw new StubServer.Fail(USER_EXISTS, "A user with this phone number already exists");
        if (user == null) {
            user = new User(byId.size() + 1, phone);
            byPhone.put(phone, user);
            byId.put(user.id, user);
        }
        user.pin = pin;
        user.activationCode = sms(phone, "activation");
        user.activationCodeAt = System.currentTimeMillis();
        return o("send", true, "user_id", user.id);
    }

    /** user/updateinfo: activation {user_id, activate_code} or a new PIN {phone, restore_code, new_pin}. */
    JsonObject update(StubServer.Call call) {
        long now = System.currentTimeMillis();
        if (str(call.body, "user_id") != null) {
            User user = byId.get(StubServer.needInt(call.body, "user_id"));
            if (user == null) throw new StubServer.Fail(USER_NOT_FOUND, "No such user");
            if (user.active) throw new StubServer.Fail(USER_EXISTS, "The user is already activated");
            checkCode(user.activationCode, user.activationCodeAt, need(call.body, "activate_code"), now);
            user.active = true;
            user.activationCode = null;
            return StubServer.merge(o("activated", true), signIn(user));
        }
        User user = byPhone.get(phone(call.body));
        if (user == null || !user.active) throw new StubServer.Fail(USER_NOT_FOUND, "No user with this phone number");
        checkCode(user.restoreCode, user.restoreCodeAt, need(call.body, "restore_code"), now);
        user.pin = pin(call.body, "new_pin");
        user.restoreCode = null;
        user.wrongPins = 0;
        user.lockedUntil = 0;
        // A new PIN ends the user's other sessions and fingerprint sign-in.
        sessions.values().removeIf(session -> session.user == user);
        user.fingerprint = null;
        return StubServer.merge(o("activated", true), signIn(user));
    }

    /** user/changepin: a restore code by SMS for the PIN change (or restore) of this phone's user. */
    JsonObject changePin(StubServer.Call call) {
        User user = byPhone.get(phone(call.body));
        if (user == null || !user.active) throw new StubServer.Fail(USER_NOT_FOUND, "No user with this phone number");
        user.restoreCode = sms(user.phone, "PIN change");
        user.restoreCodeAt = System.currentTimeMillis();
        return o("send", true);
    }

    /** Writes the SMS that the real server would send to the log and returns its code. */
    static String sms(String phone, String purpose) {
        String code = StubServer.digits(4);
        StubServer.log("SMS to " + phone + ": code " + code + " (" + purpose + ")");
        return code;
    }

    private JsonObject signIn(User user) {
        String token = StubServer.token(16);
        sessions.put(token, new Session(user, System.currentTimeMillis()));
        if (user.fingerprint == null) user.fingerprint = StubServer.token(16);
        return o("authToken", token, "fingerprint", user.fingerprint);
    }

    private static void checkCode(String expected, long sentAt, String given, long now) {
        if (expected == null || now - sentAt > CODE_MS || !expected.equals(given)) {
            throw new StubServer.Fail(WRONG_CODE, "The code is wrong or has expired");
        }
    }

    /** Phone numbers are 380 and nine digits ("+" and spaces are dropped). */
    private static String phone(JsonObject body) {
        String phone = need(body, "phone").replaceAll("[+\\s]", "");
        if (!phone.matches("380\\d{9}")) throw new StubServer.Fail(BAD_REQUEST, "The phone number is not valid");
        return phone;
    }

    /** PINs are 4 to 6 digits. */
    private static String pin(JsonObject body, String key) {
        String pin = need(body, key);
        if (!pin.matches("\\d{4,6}")) throw new StubServer.Fail(BAD_REQUEST, "The PIN must be 4 to 6 digits");
        return pin;
    }
}
