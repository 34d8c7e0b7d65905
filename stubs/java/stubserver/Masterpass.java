/*
 * Stands in for the app's own server (see StubServer): the Masterpass wallet of each user
 * (masterpass/statusAccount, register, validateOtp, linkCard, listCard, deleteCard).
 *
 * Status: 0 no account, 1 account linked to the app, 2 account exists but is not linked. A phone
 * number ending in 99 has an account from the start (one card, "Masterpass card"), not linked:
 * status 2. register (status 0 or 1) adds a card after its 3-D Secure page, creating and linking
 * the account on the first one; linkCard (status 2) sends an OTP by SMS, and validateOtp with that
 * code links the account. Refusals are 1994 with mp_code/mp_msg: 1100 name in use, 1101 card data
 * not valid, 1102 wrong code, 1103 not possible in this status, 1104 no such card.
 */
package stubserver;

import static stubserver.StubServer.DECLINED;
import static stubserver.StubServer.MASTERPASS_ERROR;
import static stubserver.StubServer.OK;
import static stubserver.StubServer.error;
import static stubserver.StubServer.need;
import static stubserver.StubServer.o;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

final class Masterpass {

    static final class Account {
        boolean linked;
        String otp;
        /** Card number by card name (cardAliasName). */
        final Map<String, String> cards = new LinkedHashMap<>();
    }

    private final StubServer server;

    Masterpass(StubServer server) {
        this.server = server;
    }

    private static Account account(Users.User user) {
        if (user.masterpass == null && user.phone.endsWith("99")) {
            user.masterpass = new Account();
            user.masterpass.cards.put("Masterpass card", "5168755500004321");
        }
        return user.masterpass;
    }

    private static int status(Users.User user) {
        Account account = account(user);
        return account == null ? 0 : account.linked ? 1 : 2;
    }

    private static StubServer.Fail fail(String mpCode, String message) {
        return new StubServer.Fail(MASTERPASS_ERROR, message, o("mp_code", mpCode, "mp_msg", message));
    }

    JsonObject status(StubServer.Call call) {
        return o("status", status(call.user));
    }

    /** register: {cardAliasName, cardNumber, cvv, expDate (yyMM)}; type 1 and the 3-D Secure page. */
    JsonObject register(StubServer.Call call) {
        if (status(call.user) == 2) throw fail("1103", "A Masterpass wallet exists for this phone: link it first");
        String alias = need(call.body, "cardAliasName");
        String expDate = StubServer.str(call.body, "expDate");
        JsonObject card = o("card_number", StubServer.str(call.body, "cardNumber"), "cvv", StubServer.str(call.body, "cvv"),
                "expiry_date", expDate != null && expDate.length() == 4 ? expDate.substring(2) + "/" + expDate.substring(0, 2) : "");
        String number;
        try {
            number = Payments.card(card);
        } catch (StubServer.Fail e) {
            throw fail("1101", e.getMessage());
        }
        Users.User user = call.user;
        if (user.masterpass != null && user.masterpass.cards.containsKey(alias)) {
            throw fail("1100", "A card with this name is already in the wallet");
        }
        String url = server.secure(call.base, () -> {
            if (number.equals(Payments.DECLINE_CARD)) return error(DECLINED, "The card was declined by its bank");
            if (user.masterpass == null) {
                user.masterpass = new Account();
                user.masterpass.linked = true;
            }
            user.masterpass.cards.put(alias, number);
            return error(OK, "");
        });
        return o("mp_code", "0000", "mp_msg", "", "type", 1, "url3ds", url);
    }

    /** linkCard (status 2): sends the OTP by SMS. */
    JsonObject linkCard(StubServer.Call call) {
        if (status(call.user) != 2) throw fail("1103", "There is no Masterpass wallet to link");
        Account account = account(call.user);
        account.otp = Users.sms(call.user.phone, "Masterpass");
        String first = account.cards.values().iterator().next();
        return o("send_sms", true, "desc", "The code was sent to +" + call.user.phone, "Token", StubServer.token(12),
                "MaskedPan", Payments.mask(first));
    }

    /** validateOtp: {otp_code} as sent by linkCard; links the account. */
    JsonObject validateOtp(StubServer.Call call) {
        Account account = account(call.user);
        if (account == null || account.otp == null) throw fail("1103", "Ask for a code first");
        if (!account.otp.equals(StubServer.str(call.body, "otp_code"))) throw fail("1102", "The code is wrong");
        account.otp = null;
        account.linked = true;
        return o("card_add", true, "mp_code", "0000", "mp_msg", "");
    }

    /** listCard: the linked wallet's cards (none when not linked). */
    JsonObject list(StubServer.Call call) {
        JsonArray cards = new JsonArray();
        if (status(call.user) == 1) {
            call.user.masterpass.cards.forEach((name, number) ->
                    cards.add(o("name", name, "pan", Payments.mask(number), "idInList", cards.size())));
        }
        return o("cards", cards);
    }

    JsonObject delete(StubServer.Call call) {
        String alias = need(call.body, "cardAliasName");
        if (status(call.user) != 1 || call.user.masterpass.cards.remove(alias) == null) {
            throw fail("1104", "No such card in the wallet");
        }
        return o();
    }

    /** The number of a card of the user's linked wallet, by its name, or null. */
    String cardNumber(Users.User user, String alias) {
        return status(user) == 1 ? user.masterpass.cards.get(alias) : null;
    }
}
