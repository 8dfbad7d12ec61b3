// Part of the server stand-in (see StubServer.java), which replaces the app's servers here.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import static server.State.text;
import static server.StubServer.ok;
import static server.StubServer.refuse;

/**
 * Notifications, support tickets and referral invitations.
 */
final class Social {
    private static final String PHONE = "\\+?[0-9]{7,15}";
    private final State state;

    Social(StubServer server) {
        this.state = server.state;
    }

    void register(Map<String, Function<Request, JsonObject>> api) {
        api.put("get_notifications", this::notifications);
        api.put("create_ticket", this::createTicket);
        api.put("get_tickets", this::tickets);
        api.put("send_referal_messages", this::sendInvitations);
        api.put("get_my_referal_list", this::invitations);
    }

    private static JsonArray fields(List<JsonObject> rows, String... keys) {
        JsonArray data = new JsonArray();
        for (JsonObject row : rows) {
            JsonObject item = new JsonObject();
            for (String key : keys) {
                item.addProperty(key, text(row, key));
            }
            data.add(item);
        }
        return data;
    }

    /**
     * A page of the user's notifications, newest first, as they stood; once sent, they count as
     * read, and a change in the unread count goes to the user's socket room.
     */
    private JsonObject notifications(Request request) {
        String userId = request.get("user_id");
        List<JsonObject> page = State.page(State.newestFirst(state.notifications, "send_on",
                n -> text(n, "user_id").equals(userId)), request.get("page"));
        if (page.isEmpty()) {
            return refuse("No notifications found.");
        }
        JsonArray data = fields(page, "id", "send_on", "notification_type", "is_read", "message");
        boolean read = false;
        for (JsonObject notification : page) {
            read |= text(notification, "is_read").equals("0");
            notification.addProperty("is_read", "1");
        }
        if (read) {
            state.notificationListener.accept(userId);
        }
        return ok("Notifications", data);
    }

    private JsonObject createTicket(Request request) {
        if (state.user(request.get("user_id")) == null) {
            return refuse("No user has this id.");
        }
        if (request.get("subject").isEmpty() || request.get("message").isEmpty()) {
            return refuse("Please enter the subject and the message.");
        }
        JsonObject ticket = new JsonObject();
        ticket.addProperty("ticket_id", "T" + state.newId());
        ticket.addProperty("user_id", request.get("user_id"));
        ticket.addProperty("subject", request.get("subject"));
        ticket.addProperty("message", request.get("message"));
        ticket.addProperty("status", "0");
        ticket.addProperty("date_of_creation", State.now());
        state.tickets.add(ticket);
        return ok("Your ticket " + text(ticket, "ticket_id") + " is sent.", null);
    }

    private JsonObject tickets(Request request) {
        String userId = request.get("user_id");
        List<JsonObject> page = State.page(State.newestFirst(state.tickets, "date_of_creation",
                t -> text(t, "user_id").equals(userId)), request.get("page"));
        return page.isEmpty() ? refuse("No tickets found.")
                : ok("Tickets", fields(page, "ticket_id", "subject", "message", "date_of_creation", "status"));
    }

    /**
     * One invitation per valid phone among the comma-separated recipients, sent by SMS (to the
     * log) from the store whose referral code it carries.
     */
    private JsonObject sendInvitations(Request request) {
        JsonObject sender = State.find(state.users, "refer_code", request.get("referal_code"));
        if (sender == null || request.get("referal_code").isEmpty()) {
            return refuse("The referral code is not known.");
        }
        int sent = 0;
        for (String recipient : request.get("recipients").split(",")) {
            String phone = recipient.replaceAll("[\\s()-]", "");
            if (!phone.matches(PHONE)) {
                continue;
            }
            JsonObject invitation = new JsonObject();
            invitation.addProperty("id", state.newId());
            invitation.addProperty("from_user_id", text(sender, "id"));
            invitation.addProperty("referal_code", text(sender, "refer_code"));
            invitation.addProperty("to_user_phone", phone);
            invitation.addProperty("refered_on", State.now());
            invitation.addProperty("status", "1");
            invitation.addProperty("action_on", "");
            state.invitations.add(invitation);
            System.out.println("SMS to " + phone + ": " + request.get("message_content"));
            sent++;
        }
        return sent == 0 ? refuse("Please add a valid mobile number.") : ok(sent + " invitations sent.", null);
    }

    private JsonObject invitations(Request request) {
        String userId = request.get("user_id");
        List<JsonObject> page = State.page(State.newestFirst(state.invitations, "refered_on",
                i -> text(i, "from_user_id").equals(userId)), request.get("page"));
        return page.isEmpty() ? refuse("No invitations found.")
                : ok("Invitations", fields(page, "to_user_phone", "refered_on", "status", "action_on"));
    }
}
