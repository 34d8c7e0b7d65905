/*
 * Stands in for the app's own server (see StubServer): the catalogue of services (from
 * stubserver/catalogue.json), validation with its commission rule, transactions with their 3-D
 * Secure pages, each user's history, token cards and P2P bills (service/*, transaction/*,
 * tokenCard/*, billP2P/*).
 *
 * Rules: commission = max(fee_min, ceil(amount * fee_percent / 100)) of the service (0 when both
 * are 0); paid by the receiver (receiver_fee of transaction/valid) it comes out of the amount, else
 * on top of it, as always in transaction/create (a bill's amount is what its receiver gets). Cards:
 * 16 digits, expiry MM/yy not past, CVV 3 digits; DECLINE_CARD passes every check but is declined
 * on its 3-D Secure page. History: amount (what the receiver gets) and fee (the commission);
 * status 0 new (3-D Secure page not yet visited), 1 done, 2 failed; type 1 service, 2 transfer,
 * 3 vending. Bill status: 1 unpaid, 10 paid (by a transfer whose p2pt names it, once its 3-D
 * Secure page is passed).
 */
package stubserver;

import static stubserver.StubServer.BAD_REQUEST;
import static stubserver.StubServer.BILL_PAID;
import static stubserver.StubServer.CARD_INACTIVE;
import static stubserver.StubServer.CARD_SAVED;
import static stubserver.StubServer.DECLINED;
import static stubserver.StubServer.INVALID;
import static stubserver.StubServer.NOT_FOUND;
import static stubserver.StubServer.OK;
import static stubserver.StubServer.error;
import static stubserver.StubServer.flag;
import static stubserver.StubServer.need;
import static stubserver.StubServer.needInt;
import static stubserver.StubServer.o;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Payments {

    /** The test card that the 3-D Secure check (and a vending payment) declines. */
    static final String DECLINE_CARD = "4000000000000002";
    /** The link that pays a bill (utils/Utils.kt parseQrData routes it as P2P). */
    static final String BILL_LINK = "https://pay.merchant-one.example/to-card/";
    static final int PER_PAGE = 10;

    static final class Service {
        final int id;
        final int type;
        final String slug;
        final String name;
        final JsonObject data;

        Service(JsonObject data) {
            this.data = data;
            id = data.get("id").getAsInt();
            type = data.get("type").getAsInt();
            slug = data.get("slug").getAsString();
            name = data.get("name").getAsString();
        }
    }

    static final class Tx {
        final int id;
        final String token = StubServer.token(12);
        final String serviceName;
        final int type;
        final long amount;
        final long fee;
        final String payerNumber;
        int status;
        final String createdAt = StubServer.now();
        String updatedAt = createdAt;

        Tx(int id, String serviceName, int type, long amount, long fee, String payerNumber, int status) {
            this.id = id;
            this.serviceName = serviceName;
            this.type = type;
            this.amount = amount;
            this.fee = fee;
            this.payerNumber = payerNumber;
            this.status = status;
        }

        JsonObject json() {
            return o("token", token, "id", id, "service_name", serviceName, "service_logo", null, "type", type,
                    "status", status, "amount", amount, "created_at", createdAt, "updated_at", updatedAt, "fee", fee);
        }
    }

    static final class TokenCard {
        final int id;
        final Users.User owner;
        String name;
        String desc;
        final String number;
        final String cvv;
        boolean active;

        TokenCard(int id, Users.User owner, String name, String desc, String number, String cvv) {
            this.id = id;
            this.owner = owner;
            this.name = name;
            this.desc = desc;
            this.number = number;
            this.cvv = cvv;
        }
    }

    static final class Bill {
        final int id;
        final String token = StubServer.token(12);
        final Users.User owner;
        int typeRecipient;
        String recipient;
        long amount;
        String desc;
        boolean receiverFee;
        boolean template;
        int status = 1;
        final String date = StubServer.now();
        String payTime;
        String payerCard;
        String transaction;

        Bill(int id, Users.User owner) {
            this.id = id;
            this.owner = owner;
        }
    }

    /** The paying card of a call: its full number and how it was given. */
    static final class Payer {
        final String number;
        final String kind;

        Payer(String number, String kind) {
            this.number = number;
            this.kind = kind;
        }
    }

    private final StubServer server;
    private final Masterpass masterpass;
    private final Map<Integer, Service> services = new HashMap<>();
    private final Map<Integer, TokenCard> cards = new HashMap<>();
    private final Map<String, Bill> bills = new HashMap<>();
    private int txCount;
    private int cardCount;
    private int billCount;

    Payments(StubServer server, JsonObject catalogue, Masterpass masterpass) {
        this.server = server;
        this.masterpass = masterpass;
        for (JsonElement element : catalogue.getAsJsonArray("services")) {
            Service service = new Service(element.getAsJsonObject());
            services.put(service.id, service);
        }
    }

    // ---- services and transactions ----

    /** service/get by service_slug or service_id. */
    JsonObject service(StubServer.Call call) {
        String slug = str(call.body, "service_slug");
        String id = str(call.body, "service_id");
        Service found = null;
        for (Service service : services.values()) {
            if (service.slug.equals(slug) || String.valueOf(service.id).equals(id)) found = service;
        }
        if (found == null) throw new StubServer.Fail(NOT_FOUND, "No such service");
        JsonObject data = found.data;
        return o("id", found.id, "category_id", data.get("category_id"), "url", data.get("url"), "name", found.name,
                "logo", data.get("logo"), "fields", data.get("fields"));
    }

    /** transaction/valid: {validate, commission, amount (what the receiver gets), write_off (what the card pays)}. */
    JsonObject validate(StubServer.Call call) {
        Service service = service(str(call.body, "service_id"));
        long amount = StubServer.money(need(call.body, "amount"));
        long[] quote = quote(service, amount, flag(call.body, "receiver_fee"), obj(call.body, "fields"));
        return o("validate", true, "commission", quote[0], "amount", String.valueOf(quote[1]), "write_off", quote[2]);
    }

    /**
     * transaction/create: checks as transaction/valid does, plus the billing and (for transfers)
     * the receiver; the transaction stays new until its 3-D Secure page, which then shows
     * {"error": ..., "token": transaction token}. p2pt names the bill that the transfer pays.
     */
    JsonObject create(StubServer.Call call) {
        Service service = service(str(call.body, "service_id"));
        long amount = StubServer.money(need(call.body, "amount"));
        JsonObject fields = obj(call.body, "fields");
        Bill bill = null;
        String p2pt = str(call.body, "p2pt");
        if (p2pt != null && !p2pt.isBlank()) {
            bill = bills.get(p2pt);
            if (bill == null) throw new StubServer.Fail(NOT_FOUND, "No such bill");
            if (bill.status == 10) throw new StubServer.Fail(BILL_PAID, "The bill is already paid");
        }
        // A bill's amount is already what its receiver gets (a receiver-paid bill is made for the
        // amount less the commission), so its payer pays the commission on top, as the app shows.
        long[] quote = quote(service, amount, false, fields);
        if (service.type == 2) receiver(fields);
        Payer payer = payer(call.user, obj(call.body, "billing"));
        Tx tx = record(call.user, service.name, service.type, quote[1], quote[0], payer.number, 0);
        Bill paid = bill;
        String url = server.secure(call.base, () -> {
            tx.updatedAt = StubServer.now();
            if (payer.number.equals(DECLINE_CARD)) {
                tx.status = 2;
                return error(DECLINED, "The card was declined by its bank");
            }
            tx.status = 1;
            if (paid != null) {
                paid.status = 10;
                paid.payTime = tx.updatedAt;
                paid.payerCard = mask(payer.number);
                paid.transaction = tx.token;
            }
            return StubServer.merge(error(OK, ""), o("token", tx.token));
        });
        return o("url3ds", url);
    }

    /** transaction/users: the signed-in user's history, newest first, paged. */
    JsonObject history(StubServer.Call call) {
        List<JsonObject> entries = new ArrayList<>();
        call.user.history.forEach(tx -> entries.add(tx.json()));
        return page(entries, page(call.body));
    }

    /** Adds a transaction to the user's history. */
    Tx record(Users.User user, String name, int type, long amount, long fee, String payerNumber, int status) {
        Tx tx = new Tx(++txCount, name, type, amount, fee, payerNumber, status);
        user.history.add(0, tx);
        return tx;
    }

    private Service service(String id) {
        Service service = id != null && id.matches("\\d{1,9}") ? services.get(Integer.parseInt(id)) : null;
        if (service == null) throw new StubServer.Fail(NOT_FOUND, "No such service");
        return service;
    }

    /** {commission, what the receiver gets, what the card pays}, or an INVALID refusal. */
    private static long[] quote(Service service, long amount, boolean receiverFee, JsonObject fields) {
        JsonObject data = service.data;
        long min = data.get("min_amount").getAsLong();
        long max = data.get("max_amount").getAsLong();
        JsonObject invalid = o("validate", false);
        if (amount < min || amount > max) {
            throw new StubServer.Fail(INVALID, String.format("The amount must be from %.2f to %.2f", min / 100.0, max / 100.0),
                    invalid);
        }
        for (JsonElement element : data.getAsJsonArray("fields")) {
            JsonObject field = element.getAsJsonObject();
            String value = str(fields, field.get("slug").getAsString());
            String regex = field.get("regex").isJsonNull() ? null : field.get("regex").getAsString();
            String name = field.get("name").getAsString();
            boolean blank = value == null || value.isBlank();
            if (blank && field.get("is_required").getAsBoolean()) {
                throw new StubServer.Fail(INVALID, "Fill in the field: " + name, invalid);
            }
            if (!blank && regex != null && !value.matches(regex)) {
                throw new StubServer.Fail(INVALID, "The field is not valid: " + name, invalid);
            }
        }
        double percent = data.get("fee_percent").getAsDouble();
        long feeMin = data.get("fee_min").getAsLong();
        long commission = percent == 0 && feeMin == 0 ? 0 : Math.max(feeMin, (long) Math.ceil(amount * percent / 100));
        if (!receiverFee) return new long[] {commission, amount, amount + commission};
        if (amount <= commission) {
            throw new StubServer.Fail(INVALID, "The amount must be larger than the commission", invalid);
        }
        return new long[] {commission, amount - commission, amount};
    }

    /** A transfer's receiver: fields receiver_card_number (16 digits) or receiver_token_card_id (an active card). */
    private void receiver(JsonObject fields) {
        String number = str(fields, "receiver_card_number");
        String id = str(fields, "receiver_token_card_id");
        if (number != null && number.matches("\\d{16}")) return;
        TokenCard card = id != null && id.matches("\\d{1,9}") ? cards.get(Integer.parseInt(id)) : null;
        if (card == null || !card.active) throw new StubServer.Fail(INVALID, "The receiver's card is not valid");
    }

    /**
     * The card that pays, from a billing block: {card_number, expiry_date, cvv}, {token_card_id,
     * cvv} (the user's own confirmed card; the CVV must be the one given when it was saved) or
     * {masterpass_card} (a card of the user's linked Masterpass wallet, by its name).
     */
    Payer payer(Users.User user, JsonObject billing) {
        if (str(billing, "card_number") != null) {
            String number = card(billing);
            return new Payer(number, "card");
        }
        if (str(billing, "token_card_id") != null) {
            TokenCard card = own(user, needInt(billing, "token_card_id"));
            if (!card.active) throw new StubServer.Fail(CARD_INACTIVE, "The card is not confirmed yet");
            if (!card.cvv.equals(str(billing, "cvv"))) throw new StubServer.Fail(DECLINED, "Wrong CVV");
            return new Payer(card.number, "token card");
        }
        if (str(billing, "masterpass_card") != null) {
            String number = masterpass.cardNumber(user, str(billing, "masterpass_card"));
            if (number == null) throw new StubServer.Fail(NOT_FOUND, "No such Masterpass card");
            return new Payer(number, "Masterpass");
        }
        throw new StubServer.Fail(BAD_REQUEST, "The billing is missing");
    }

    /** A card block {card_number, expiry_date (MM/yy), cvv}: its number, or an INVALID refusal. */
    static String card(JsonObject billing) {
        String number = str(billing, "card_number");
        String cvv = str(billing, "cvv");
        String expiry = str(billing, "expiry_date");
        if (number == null || !number.matches("\\d{16}") || cvv == null || !cvv.matches("\\d{3}")
                || expiry == null || !expiry.matches("(0[1-9]|1[0-2])/\\d{2}")
                || YearMonth.of(2000 + Integer.parseInt(expiry.substring(3)), Integer.parseInt(expiry.substring(0, 2)))
                        .isBefore(YearMonth.now())) {
            throw new StubServer.Fail(INVALID, "The card data is not valid");
        }
        return number;
    }

    /** "4111111111111111" -> "4111 11** **** 1111" */
    static String mask(String number) {
        return number.substring(0, 4) + " " + number.substring(4, 6) + "** **** " + number.substring(12);
    }

    // ---- token cards ----

    /** tokenCard/create: a card that stays inactive until its 3-D Secure page is passed. */
    JsonObject createCard(StubServer.Call call) {
        String name = need(call.body, "name_card");
        String number = card(obj(call.body, "billing"));
        TokenCard card = save(call.user, name, str(call.body, "desc_card"), number, str(obj(call.body, "billing"), "cvv"));
        String url = server.secure(call.base, () -> {
            if (number.equals(DECLINE_CARD)) return error(DECLINED, "The card was declined by its bank");
            card.active = true;
            return error(OK, "");
        });
        return o("url3ds", url);
    }

    /** tokenCard/createAfterTransaction: saves the card that paid the user's done transaction (token). */
    JsonObject createCardAfterTransaction(StubServer.Call call) {
        String token = need(call.body, "token");
        Tx tx = call.user.history.stream().filter(t -> t.token.equals(token)).findFirst()
                .orElseThrow(() -> new StubServer.Fail(NOT_FOUND, "No such transaction"));
        String number = card(obj(call.body, "billing"));
        if (tx.status != 1 || !number.equals(tx.payerNumber)) {
            throw new StubServer.Fail(INVALID, "This card did not pay that transaction");
        }
        TokenCard card = save(call.user, "Card *" + number.substring(12), str(call.body, "desc_card"), number,
                str(obj(call.body, "billing"), "cvv"));
        card.active = true;
        return o("result", true);
    }

    private TokenCard save(Users.User user, String name, String desc, String number, String cvv) {
        for (TokenCard card : user.cards) {
            if (card.number.equals(number)) throw new StubServer.Fail(CARD_SAVED, "This card is already saved");
        }
        TokenCard card = new TokenCard(++cardCount, user, name, desc == null ? "" : desc, number, cvv);
        cards.put(card.id, card);
        user.cards.add(card);
        return card;
    }

    /** tokenCard/getList: the user's cards with masked numbers. */
    JsonObject cards(StubServer.Call call) {
        JsonArray data = new JsonArray();
        for (TokenCard card : call.user.cards) {
            data.add(o("logo", null, "name", card.name, "id", card.id, "pan", mask(card.number), "desc", card.desc,
                    "active", card.active, "idInList", data.size()));
        }
        return o("data", data);
    }

    JsonObject cardNumber(StubServer.Call call) {
        return o("card_number", own(call.user, needInt(call.body, "id")).number);
    }

    JsonObject changeCard(StubServer.Call call) {
        TokenCard card = own(call.user, needInt(call.body, "id"));
        card.name = need(call.body, "name");
        card.desc = str(call.body, "desc") == null ? "" : str(call.body, "desc");
        return o("status", "success");
    }

    JsonObject removeCard(StubServer.Call call) {
        TokenCard card = own(call.user, needInt(call.body, "id"));
        call.user.cards.remove(card);
        cards.remove(card.id);
        return o("status", "success");
    }

    private TokenCard own(Users.User user, int id) {
        TokenCard card = cards.get(id);
        if (card == null || card.owner != user) throw new StubServer.Fail(NOT_FOUND, "No such card");
        return card;
    }

    // ---- P2P bills ----

    /** billP2P/createNew: a bill to a card number (type_recipient 1) or to the user's card (2), and its link. */
    JsonObject createBill(StubServer.Call call) {
        Bill bill = new Bill(billCount + 1, call.user);
        fill(bill, call);
        billCount++;
        bills.put(bill.token, bill);
        return o("link", BILL_LINK + bill.token);
    }

    JsonObject changeBill(StubServer.Call call) {
        Bill bill = ownBill(call);
        if (bill.status == 10) throw new StubServer.Fail(BILL_PAID, "The bill is already paid");
        fill(bill, call);
        return o("status", "success");
    }

    JsonObject removeBill(StubServer.Call call) {
        bills.remove(ownBill(call).token);
        return o("status", "success");
    }

    /** billP2P/getList: the user's bills, newest first; only_payed true/false, only_template true/false filter. */
    JsonObject bills(StubServer.Call call) {
        String payed = str(call.body, "only_payed");
        String template = str(call.body, "only_template");
        List<JsonObject> items = new ArrayList<>();
        bills.values().stream()
                .filter(b -> b.owner == call.user)
                .filter(b -> payed == null || (b.status == 10) == Boolean.parseBoolean(payed))
                .filter(b -> template == null || b.template == Boolean.parseBoolean(template))
                .sorted((a, b) -> b.id - a.id)
                .forEach(b -> items.add(o("transaction_id", b.transaction, "amount", b.amount, "bill_date", b.date,
                        "id", b.id, "card", b.recipient, "payer_card", b.payerCard, "desc", b.desc, "status", b.status,
                        "pay_time", b.payTime, "link", BILL_LINK + b.token, "receiver_pan_with_name", receiverName(b),
                        "type_recipient", b.typeRecipient, "receiver_fee", b.receiverFee, "is_template", b.template,
                        "payed", b.status == 10)));
        return page(items, page(call.body));
    }

    /** billP2P/getByToken: what the payer needs to pay a bill (no session needed). */
    JsonObject bill(StubServer.Call call) {
        Bill bill = bills.get(need(call.body, "token"));
        if (bill == null) throw new StubServer.Fail(NOT_FOUND, "No such bill");
        if (bill.status == 10) throw new StubServer.Fail(BILL_PAID, "The bill is already paid");
        boolean toCard = bill.typeRecipient == 1;
        TokenCard card = toCard ? null : cards.get(Integer.parseInt(bill.recipient));
        return o("receiver_card_number", toCard ? bill.recipient : null,
                "receiver_token_card_id", toCard ? null : bill.recipient,
                "receiver_pan", toCard ? mask(bill.recipient) : card == null ? null : mask(card.number),
                "amount", bill.amount, "receiver_fee", bill.receiverFee, "desc", bill.desc);
    }

    private void fill(Bill bill, StubServer.Call call) {
        int type = needInt(call.body, "type_recipient");
        String recipient = need(call.body, "recipient");
        if (type == 1 ? !recipient.matches("\\d{16}")
                : type != 2 || !recipient.matches("\\d{1,9}") || !call.user.cards.contains(cards.get(Integer.parseInt(recipient)))) {
            throw new StubServer.Fail(INVALID, "The receiver's card is not valid");
        }
        long amount = StubServer.money(need(call.body, "amount"));
        if (amount <= 0) throw new StubServer.Fail(INVALID, "The amount is not valid");
        bill.typeRecipient = type;
        bill.recipient = recipient;
        bill.amount = amount;
        bill.desc = str(call.body, "desc") == null ? "" : str(call.body, "desc");
        bill.receiverFee = flag(call.body, "receiver_fee");
        bill.template = flag(call.body, "is_template");
    }

    private Bill ownBill(StubServer.Call call) {
        int id = needInt(call.body, "id");
        return bills.values().stream().filter(b -> b.id == id && b.owner == call.user).findFirst()
                .orElseThrow(() -> new StubServer.Fail(NOT_FOUND, "No such bill"));
    }

    private String receiverName(Bill bill) {
        if (bill.typeRecipient == 1) return mask(bill.recipient);
        TokenCard card = cards.get(Integer.parseInt(bill.recipient));
        return card == null ? null : card.name + " (" + mask(card.number) + ")";
    }

    // ---- paging ----

    private static int page(JsonObject body) {
        String page = str(body, "page");
        return page != null && page.matches("\\d{1,6}") && Integer.parseInt(page) > 0 ? Integer.parseInt(page) : 1;
    }

    /** {total, per_page, current_page, last_page, from, to, data} of one page. */
    static JsonObject page(List<JsonObject> items, int page) {
        int total = items.size();
        int last = Math.max(1, (total + PER_PAGE - 1) / PER_PAGE);
        int from = Math.min(total, (page - 1) * PER_PAGE);
        int to = Math.min(total, from + PER_PAGE);
        JsonArray data = new JsonArray();
        items.subList(from, to).forEach(data::add);
        return o("total", total, "per_page", PER_PAGE, "current_page", page, "last_page", last,
                "from", to > from ? from + 1 : null, "to", to > from ? to : null, "data", data);
    }
}
