/*
 * Stands in for the app's own server (see StubServer): vending sessions (the vending QR's URL
 * start/{machine}, session/{uuid}, api/payment/pay/{uuid}, api/payment/cancel/{uuid}). The
 * machines come from stubserver/catalogue.json, found by their code.
 *
 * Rules: a machine whose state is offline answers "offline", one whose state is busy or that has
 * an open session answers "busy"; otherwise a session starts at "welcome". Each read of the
 * session moves it one step (welcome -> select -> payment, where the machine's product is chosen
 * and priced; prepare -> done). A payment (card or token card, with the authToken of a session)
 * moves it to prepare; a refused one (wrong card data, the decline card, no session) answers
 * status "error" and leaves it waiting for a payment. A session not paid within 150 s, or
 * cancelled, reads "cancel".
 */
package stubserver;

import static stubserver.StubServer.o;
import static stubserver.StubServer.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Vending {

    static final long SESSION_MS = 150_000L;
    private static final List<String> CLOSED = List.of("done", "cancel", "error");

    private static final class Session {
        final int id;
        final String uuid = UUID.randomUUID().toString();
        final JsonObject machine;
        final long startedAt = System.currentTimeMillis();
        final String createdAt = StubServer.now();
        final String expiresAt = StubServer.later(SESSION_MS / 1000);
        String updatedAt = createdAt;
        String closedAt = "";
        String template = "welcome";
        String payment = "pending";
        String delivery = "pending";
        boolean chosen;

        Session(int id, JsonObject machine) {
            this.id = id;
            this.machine = machine;
        }

        boolean open() {
            if (!CLOSED.contains(template) && payment.equals("pending")
                    && System.currentTimeMillis() - startedAt > SESSION_MS) {
                move("cancel");
            }
            return !CLOSED.contains(template);
        }

        void move(String next) {
            template = next;
            updatedAt = StubServer.now();
            if (CLOSED.contains(next)) closedAt = updatedAt;
        }
    }

    private final Users users;
    private final Payments payments;
    private final Map<String, JsonObject> machines = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final String startedAt = StubServer.now();

    Vending(JsonObject catalogue, Users users, Payments payments) {
        this.users = users;
        this.payments = payments;
        for (JsonElement element : catalogue.getAsJsonArray("machines")) {
            machines.put(element.getAsJsonObject().get("code").getAsString(), element.getAsJsonObject());
        }
    }

    /** GET start/{machine}: {uuid, status} with status success, busy or offline; null for no such machine. */
    JsonObject start(String code) {
        JsonObject machine = machines.get(code);
        if (machine == null) return null;
        String state = machine.get("state").getAsString();
        boolean taken = sessions.values().stream().anyMatch(s -> s.machine == machine && s.open());
        if (state.equals("offline") || state.equals("busy") || taken) {
            return o("uuid", null, "status", state.equals("offline") ? "offline" : "busy");
        }
        Session session = new Session(sessions.size() + 1, machine);
        sessions.put(session.uuid, session);
        return o("uuid", session.uuid, "status", "success");
    }

    /** GET session/{uuid}: {session: ...} as it is now; then the session moves one step. */
    JsonObject session(String uuid) {
        Session s = sessions.get(uuid);
        if (s == null) return null;
        s.open();
        JsonObject machine = s.machine;
        JsonObject product = machine.getAsJsonObject("product");
        JsonObject pos = o("id", machine.get("pos_id"), "agent_id", machine.get("agent_id"), "type_id", machine.get("type_id"),
                "token", machine.get("token"), "name", machine.get("name"), "address", machine.get("address"),
                "status", 1, "active", 1, "updated_at", startedAt, "created_at", startedAt, "last_online_at", StubServer.now());
        JsonObject reply = o("session", o("id", s.id, "uuid", s.uuid, "agent_id", machine.get("agent_id"),
                "pos_id", machine.get("pos_id"),
                "selected_product_price", s.chosen ? product.get("price").getAsString() : null,
                "selected_product_id", s.chosen ? product.get("id").getAsString() : null,
                "delivery_status", s.delivery, "payment_status", s.payment,
                "will_expire_at", s.expiresAt, "closed_at", s.closedAt,
                "updated_at", s.updatedAt, "created_at", s.createdAt, "template", s.template,
                "title", s.chosen ? product.get("title").getAsString() : machine.get("name").getAsString(), "pos", pos));
        switch (s.template) {
            case "welcome":
                s.move("select");
                break;
            case "select":
                s.chosen = true;
                s.move("payment");
                break;
            case "prepare":
                s.delivery = "delivered";
                s.move("done");
                break;
            default:
                break;
        }
        return reply;
    }

    /** POST api/payment/pay/{uuid}: {cardNumber, month, year, cvv, authToken} or {token_card_id, cvv, authToken}. */
    JsonObject pay(String uuid, JsonObject body) {
        Session s = sessions.get(uuid);
        if (s == null) return null;
        try {
            if (!s.open() || !s.template.equals("payment")) {
                throw new StubServer.Fail(StubServer.INVALID, "The session is not waiting for a payment");
            }
            Users.User user = users.session(str(body, "authToken"));
            JsonObject billing = str(body, "token_card_id") != null
                    ? o("token_card_id", str(body, "token_card_id"), "cvv", str(body, "cvv"))
                    : o("card_number", str(body, "cardNumber"), "expiry_date", str(body, "month") + "/" + str(body, "year"),
                            "cvv", str(body, "cvv"));
            Payments.Payer payer = payments.payer(user, billing);
            long price = s.machine.getAsJsonObject("product").get("price").getAsLong();
            if (payer.number.equals(Payments.DECLINE_CARD)) {
                payments.record(user, s.machine.get("name").getAsString(), 3, price, 0, payer.number, 2);
                throw new StubServer.Fail(StubServer.DECLINED, "The card was declined by its bank");
            }
            Payments.Tx tx = payments.record(user, s.machine.get("name").getAsString(), 3, price, 0, payer.number, 1);
            s.payment = "paid";
            s.move("prepare");
            return o("status", "success", "data", o("uuid", s.uuid, "amount", price, "transaction", tx.token));
        } catch (StubServer.Fail fail) {
            return o("status", "error", "data", o("code", fail.code, "message", fail.getMessage()));
        }
    }

    /** POST api/payment/cancel/{uuid}: {uuid, status} with status success, or error once paid. */
    JsonObject cancel(String uuid) {
        Session s = sessions.get(uuid);
        if (s == null) return null;
        if (!s.payment.equals("pending")) return o("uuid", s.uuid, "status", "error");
        if (s.open()) s.move("cancel");
        return o("uuid", s.uuid, "status", "success");
    }
}
