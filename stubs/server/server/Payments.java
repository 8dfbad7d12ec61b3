// Part of the server stand-in (see StubServer.java), which replaces the app's servers here.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import javax.imageio.ImageIO;

import static server.State.text;
import static server.StubServer.array;
import static server.StubServer.ok;
import static server.StubServer.refuse;

/**
 * Money: plans, transactions, and payment requests, which move real balances when paid.
 */
final class Payments {
    private final StubServer server;
    private final State state;

    Payments(StubServer server) {
        this.server = server;
        this.state = server.state;
    }

    void register(Map<String, Function<Request, JsonObject>> api) {
        api.put("get_store_subscriptions_plans", request -> ok("Plans", StubServer.list(state.plans)));
        api.put("get_all_transactions", this::transactions);
        api.put("get_transaction_by_id", this::transaction);
        api.put("request_payment_mobile_no", this::requestByMobile);
        api.put("verify_mobile_payment_request_otp", this::verifyRequest);
        api.put("delete_request_payment_mobile_no", this::deleteRequest);
        api.put("get_pending_payment_requests", this::pendingRequests);
        api.put("accept_pending_payment", request -> answerPending(request, true));
        api.put("reject_pending_payment", request -> answerPending(request, false));
        api.put("request_payment_qr_code", this::requestByQr);
    }

    private static String name(JsonObject user) {
        return (text(user, "fname") + " " + text(user, "lname")).trim();
    }

    /** The shown name: the store's name for a store, else the person's. */
    private static String display(JsonObject user) {
        return text(user, "store_name").isEmpty() ? name(user) : text(user, "store_name");
    }

    private static BigDecimal amount(String text) {
        try {
            return new BigDecimal(text);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    private JsonObject transactions(Request request) {
        String userId = request.get("user_id");
        String type = request.get("type");
        List<JsonObject> rows = State.page(State.newestFirst(state.transactions, "transaction_date",
                t -> (text(t, "from_user_id").equals(userId) || text(t, "to_user_id").equals(userId))
                        && (type.isEmpty() || type.equals("all") || text(t, "transaction_type").equals(type))), request.get("page"));
        if (rows.isEmpty()) {
            return refuse("No transactions found.");
        }
        JsonArray data = new JsonArray();
        for (JsonObject row : rows) {
            JsonObject item = new JsonObject();
            for (String key : new String[]{"id", "transaction_id", "transaction_date", "amount", "transaction_type", "from_user_id", "payment_status", "transaction_name"}) {
                item.addProperty(key, text(row, key));
            }
            data.add(item);
        }
        return ok("Transactions", data);
    }

    /** One transaction, with both sides' names, store names and addresses. */
    private JsonObject transaction(Request request) {
        JsonObject row = State.find(state.transactions, "id", request.get("transaction_id"));
        if (row == null) {
            return refuse("No transaction has this id.");
        }
        JsonObject detail = row.deepCopy();
        detail.remove("to_user_id");
        for (String side : new String[]{"from", "to"}) {
            JsonObject user = state.user(text(row, side + "_user_id"));
            detail.addProperty(side + "_user_name", user == null ? "" : name(user));
            detail.addProperty(side + "_store_name", user == null ? "" : text(user, "store_name"));
            detail.addProperty(side + "_user_address", user == null ? "" : text(user, "area"));
        }
        return ok("Transaction", array(detail));
    }

    private JsonObject newTransaction(String from, String to, String amount) {
        JsonObject transaction = new JsonObject();
        String id = state.newId();
        transaction.addProperty("id", id);
        transaction.addProperty("transaction_id", "TXN" + id);
        transaction.addProperty("transaction_date", State.now());
        transaction.addProperty("amount", amount);
        transaction.addProperty("transaction_type", "0");
        transaction.addProperty("from_user_id", from);
        transaction.addProperty("to_user_id", to);
        transaction.addProperty("payment_status", "0");
        transaction.addProperty("transaction_name", "");
        transaction.addProperty("notes", "");
        state.transactions.add(transaction);
        return transaction;
    }

    private JsonObject newRequest(JsonObject store, JsonObject payer, String amount) {
        JsonObject request = new JsonObject();
        request.addProperty("id", state.newId());
        request.addProperty("from_user_id", text(store, "id"));
        request.addProperty("to_user_id", payer == null ? "" : text(payer, "id"));
        request.addProperty("amount", amount);
        request.addProperty("status", "0");
        request.addProperty("transaction_date", State.now());
        request.addProperty("transaction", payer == null ? "" : text(newTransaction(text(payer, "id"), text(store, "id"), amount), "id"));
        state.requests.add(request);
        return request;
    }

    /** Why this request can't be made, or null when it can. */
    private String refusal(JsonObject store, String amount) {
        if (store == null) {
            return "No store has this id.";
        }
        if (amount(amount).signum() <= 0) {
            return "Please enter an amount above zero.";
        }
        return null;
    }

    /**
     * The store asks the payer with this mobile number for the amount; the payer gets a code by
     * SMS to approve it and a notification.
     */
    private JsonObject requestByMobile(Request request) {
        JsonObject store = state.user(request.get("store_id"));
        String amount = request.get("amount");
        JsonObject payer = state.payer(request.get("to_user_mobile_no"));
        String refusal = refusal(store, amount);
        if (refusal != null) {
            return refuse(refusal);
        }
        if (payer == null || payer == store) {
            return refuse("No customer has this mobile number.");
        }
        JsonObject pending = openRequest(store, payer, amount);
        if (pending == null) {
            pending = newRequest(store, payer, amount);
            state.notify(text(payer, "id"), "3", display(store) + " requests " + money(amount) + " from you.");
        }
        state.sendOtp(text(payer, "mobile_no"));
        JsonObject data = new JsonObject();
        data.addProperty("request_payment_id", text(pending, "id"));
        return ok("We sent a code to the customer.", array(data));
    }

    /** The store's request to this payer for this amount that is still open, or null: a resent code keeps it. */
    private JsonObject openRequest(JsonObject store, JsonObject payer, String amount) {
        for (JsonObject pending : state.requests) {
            if (text(pending, "status").equals("0") && text(pending, "from_user_id").equals(text(store, "id"))
                    && text(pending, "to_user_id").equals(text(payer, "id")) && amount(text(pending, "amount")).compareTo(amount(amount)) == 0) {
                return pending;
            }
        }
        return null;
    }

    private static String money(String amount) {
        return "LYD " + amount;
    }

    private JsonObject verifyRequest(Request request) {
        JsonObject pending = State.find(state.requests, "id", request.get("request_payment_id"));
        if (pending == null || !text(pending, "status").equals("0")) {
            return refuse("This payment request is not pending.");
        }
        JsonObject payer = state.user(text(pending, "to_user_id"));
        if (!state.checkOtp(text(payer, "mobile_no"), request.get("otp"))) {
            return refuse("The code is not correct.");
        }
        String refusal = pay(pending);
        return refusal == null ? ok("The payment is complete.", null) : refuse(refusal);
    }

    /**
     * The payer pays the request: balances move, its transaction is paid and both sides are told.
     * Returns why it can't be paid, or null.
     */
    private String pay(JsonObject pending) {
        JsonObject store = state.user(text(pending, "from_user_id"));
        JsonObject payer = state.user(text(pending, "to_user_id"));
        BigDecimal amount = amount(text(pending, "amount"));
        BigDecimal balance = payer.get("current_balance").getAsBigDecimal();
        if (balance.compareTo(amount) < 0) {
            return "The balance is not enough for this payment.";
        }
        payer.addProperty("current_balance", balance.subtract(amount));
        store.addProperty("current_balance", store.get("current_balance").getAsBigDecimal().add(amount));
        pending.addProperty("status", "1");
        JsonObject transaction = State.find(state.transactions, "id", text(pending, "transaction"));
        transaction.addProperty("payment_status", "1");
        transaction.addProperty("transaction_date", State.now());
        state.notify(text(payer, "id"), "3", "You paid " + money(text(pending, "amount")) + " to " + display(store) + ".");
        state.notify(text(store, "id"), "6", "You received " + money(text(pending, "amount")) + " from " + display(payer) + ".");
        return null;
    }

    private JsonObject deleteRequest(Request request) {
        JsonObject pending = State.find(state.requests, "id", request.get("request_payment_id"));
        if (pending == null || !text(pending, "status").equals("0")) {
            return refuse("This payment request is not pending.");
        }
        pending.addProperty("status", "3");
        state.transactions.remove(State.find(state.transactions, "id", text(pending, "transaction")));
        return ok("The payment request is cancelled.", null);
    }

    /** The requests waiting for this user to pay, found by the requester's name or mobile number. */
    private JsonObject pendingRequests(Request request) {
        String userId = request.get("user_id");
        String keyword = request.get("keywords").toLowerCase(Locale.ROOT);
        JsonArray data = new JsonArray();
        for (JsonObject pending : State.newestFirst(state.requests, "transaction_date",
                r -> text(r, "to_user_id").equals(userId) && text(r, "status").equals("0"))) {
            JsonObject requester = state.user(text(pending, "from_user_id"));
            String searched = (name(requester) + " " + text(requester, "store_name") + " " + text(requester, "mobile_no")).toLowerCase(Locale.ROOT);
            if (!searched.contains(keyword)) {
                continue;
            }
            JsonObject item = new JsonObject();
            for (String key : new String[]{"id", "from_user_id", "to_user_id", "amount", "transaction_date"}) {
                item.addProperty(key, text(pending, key));
            }
            item.addProperty("fname", text(requester, "fname"));
            item.addProperty("lname", text(requester, "lname"));
            item.addProperty("pic_path", text(requester, "pic_path"));
            data.add(item);
        }
        return data.size() == 0 ? refuse("No pending payment requests.") : ok("Pending payment requests", data);
    }

    private JsonObject answerPending(Request request, boolean accept) {
        JsonObject pending = State.find(state.requests, "id", request.get("id"));
        if (pending == null || !text(pending, "status").equals("0")) {
            return refuse("This payment request is not pending.");
        }
        if (accept) {
            String refusal = pay(pending);
            return refusal == null ? ok("The payment is complete.", null) : refuse(refusal);
        }
        pending.addProperty("status", "2");
        State.find(state.transactions, "id", text(pending, "transaction")).addProperty("payment_status", "2");
        JsonObject payer = state.user(text(pending, "to_user_id"));
        state.notify(text(pending, "from_user_id"), "7", display(payer) + " rejected your request for " + money(text(pending, "amount")) + ".");
        return ok("The payment request is rejected.", null);
    }

    /**
     * A pending request for the amount that any customer can pay by scanning its QR code, kept as
     * a PNG image under the files root.
     */
    private JsonObject requestByQr(Request request) {
        JsonObject store = state.user(request.get("store_id"));
        String amount = request.get("amount");
        String refusal = refusal(store, amount);
        if (refusal != null) {
            return refuse(refusal);
        }
        JsonObject pending = newRequest(store, null, amount);
        String content = "pay:" + text(pending, "id") + ":" + text(store, "id") + ":" + amount;
        String path = "qr/" + text(pending, "id") + ".png";
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 300, 300);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            server.keepAs(path, png.toByteArray());
            System.out.println("QR code " + path + " for " + content);
        } catch (WriterException e) {
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        JsonObject data = new JsonObject();
        data.addProperty("qr_code_path", path);
        data.addProperty("request_payment_id", text(pending, "id"));
        return ok("Your QR code is ready.", array(data));
    }
}
