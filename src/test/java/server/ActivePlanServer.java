package server;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Test code only: the server stand-in where the seeded store 1 has bought the Monthly plan, which
 * runs from yesterday for a month. (Nothing in the stand-in itself makes a plan active.)
 */
public final class ActivePlanServer {
    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
        SimpleDateFormat format = new SimpleDateFormat(State.DATE_FORMAT, Locale.ENGLISH);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        JsonObject subscription = new JsonObject();
        subscription.addProperty("user_id", "1");
        subscription.addProperty("plan_id", "1");
        subscription.addProperty("starts_from", format.format(day.getTime()));
        day.add(Calendar.MONTH, 1);
        subscription.addProperty("end_on", format.format(day.getTime()));
        server.state.subscriptions.add(subscription);
        server.start();
    }
}
