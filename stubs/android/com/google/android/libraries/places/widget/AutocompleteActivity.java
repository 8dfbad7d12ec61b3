// Stand-in for the Places SDK's autocomplete screen (not served here; Google's place search can't
// be reached): the typed name is looked up in the small place list shipped beside this file,
// places.tsv (name, address, latitude, longitude). A known name returns its Place with RESULT_OK;
// an unknown one returns RESULT_ERROR with a Status.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = 2;
    private static final int NOT_FOUND = 9011;
    private EditText query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        query = new EditText(this);
        query.setHint("Search a place");
        query.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        query.setSingleLine();
        query.setOnEditorActionListener((view, actionId, event) -> {
            search();
            return true;
        });
        Button search = new Button(this);
        search.setText("Search");
        search.setOnClickListener(view -> search());
        layout.addView(query);
        layout.addView(search);
        setContentView(layout);
    }

    private void search() {
        String name = query.getText().toString().trim();
        Place place = find(name);
        Intent result = new Intent();
        if (place != null) {
            result.putExtra(Autocomplete.EXTRA_PLACE, place);
            setResult(RESULT_OK, result);
        } else {
            result.putExtra(Autocomplete.EXTRA_STATUS, new Status(NOT_FOUND, "No place found for \"" + name + "\""));
            setResult(RESULT_ERROR, result);
        }
        finish();
    }

    /**
     * The first place whose name starts with the typed text, ignoring case; null for none.
     */
    static Place find(String name) {
        if (name.isEmpty()) {
            return null;
        }
        String wanted = name.toLowerCase(Locale.ROOT);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                AutocompleteActivity.class.getResourceAsStream("places.tsv"), StandardCharsets.UTF_8))) {
            String line;
            int row = 0;
            while ((line = reader.readLine()) != null) {
                String[] cells = line.split("\t");
                row++;
                if (cells.length == 4 && cells[0].toLowerCase(Locale.ROOT).startsWith(wanted)) {
                    return new Place("place-" + row, cells[0], cells[1],
                            new LatLng(Double.parseDouble(cells[2]), Double.parseDouble(cells[3])));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
