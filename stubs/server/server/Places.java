// Part of the server stand-in (see StubServer.java), which replaces the app's servers here.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import static server.State.text;
import static server.StubServer.ok;
import static server.StubServer.refuse;

/**
 * Places and the store's profile: recharge centres and offers by distance, categories, and the
 * store's details, documents and banners.
 */
final class Places {
    private static final int MAX_BANNERS = 5;
    private final StubServer server;
    private final State state;

    Places(StubServer server) {
        this.server = server;
        this.state = server.state;
    }

    void register(Map<String, Function<Request, JsonObject>> api) {
        api.put("get_recharge_centers", request -> nearest(request, state.centres, ""));
        api.put("get_offers", request -> nearest(request, state.offers, request.get("keyword")));
        api.put("get_all_categories", request -> ok("Categories", StubServer.list(state.categories)));
        api.put("update_store_profile", this::updateStoreProfile);
        api.put("delete_docs", request -> deleteFile(request.get("doc_id"), "doc_path"));
        api.put("delete_banner_images", request -> deleteFile(request.get("image_id"), "banner_path"));
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Great-circle distance in kilometres. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * One page of the places nearest to lat, lng first; with a keyword, only those whose store
     * name or details hold it.
     */
    private JsonObject nearest(Request request, List<JsonObject> places, String keyword) {
        double lat = number(request.get("lat"));
        double lng = number(request.get("lng"));
        String wanted = keyword.toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject place : places) {
            String searched = (text(place, "store_name") + " " + text(place, "details")).toLowerCase(Locale.ROOT);
            if (searched.contains(wanted)) {
                found.add(place);
            }
        }
        found.sort(Comparator.comparingDouble(place -> distance(lat, lng, number(text(place, "lat")), number(text(place, "lng")))));
        List<JsonObject> page = State.page(found, request.get("page"));
        return page.isEmpty() ? refuse("Nothing found here.") : ok("Nearest first", StubServer.list(page));
    }

    private JsonObject updateStoreProfile(Request request) {
        JsonObject store = state.user(request.get("user_id"));
        if (store == null || !text(store, "role").equals("2")) {
            return refuse("No store has this id.");
        }
        if (request.get("area").isEmpty()) {
            return refuse("Please pick the area.");
        }
        if (request.get("store_name").isEmpty() && request.get("store_name_arb").isEmpty()) {
            return refuse("Please enter the store name.");
        }
        JsonArray docs = store.getAsJsonArray("doc_path");
        JsonArray banners = store.getAsJsonArray("banner_path");
        List<Request.Upload> newDocs = uploads(request, "doc_path");
        List<Request.Upload> newBanners = uploads(request, "banner_path");
        if (docs.size() + newDocs.size() == 0) {
            return refuse("Please upload at least one document.");
        }
        if (banners.size() + newBanners.size() > MAX_BANNERS) {
            return refuse("A store can have " + MAX_BANNERS + " banners at most.");
        }
        for (String key : new String[]{"area", "lat", "lng", "category_id", "store_name", "store_name_arb"}) {
            store.addProperty(key, request.get(key));
        }
        try {
            for (Request.Upload upload : newDocs) {
                docs.add(entry("doc_path", server.keep(upload, "docs")));
            }
            for (Request.Upload upload : newBanners) {
                banners.add(entry("banner_path", server.keep(upload, "banners")));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return ok("Your store profile is saved.", null);
    }

    /** The sent files named key[0], key[1], ... */
    private static List<Request.Upload> uploads(Request request, String key) {
        List<Request.Upload> uploads = new ArrayList<>();
        request.files.forEach((name, upload) -> {
            if (name.startsWith(key + "[")) {
                uploads.add(upload);
            }
        });
        return uploads;
    }

    private JsonObject entry(String key, String path) {
        JsonObject entry = new JsonObject();
        entry.addProperty("id", state.newId());
        entry.addProperty(key, path);
        return entry;
    }

    /** Removes a store's document or banner by its id. A verified store keeps its documents. */
    private JsonObject deleteFile(String id, String key) {
        for (JsonObject user : state.users) {
            JsonArray files = user.getAsJsonArray(key);
            for (JsonElement file : files) {
                if (text(file.getAsJsonObject(), "id").equals(id)) {
                    if (key.equals("doc_path") && text(user, "is_verified").equals("1")) {
                        return refuse("A verified store's documents can't be removed.");
                    }
                    files.remove(file);
                    return ok("Removed.", null);
                }
            }
        }
        return refuse("Nothing has this id.");
    }
}
