/*
 * Shows the device contacts in a searchable list and returns the ones the user picked.
 * FetchContacts loads the contacts with its execute call and hands the list to a callback, which
 * copies it into contactList and creates or refreshes the adapter. Text typed in the search box
 * goes to the adapter's filter. The toolbar check item sends adapter.getSelectedItem() back under
 * "selectedList" with RESULT_OK.
 */
package com.daltalor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daltalor.R;
import com.daltalor.adapters.ContactsAdapter;
import com.daltalor.helper.FetchContacts;
import com.daltalor.models.ContactsModel;
import com.daltalor.utils.CommonMethods;

import java.util.ArrayList;
import java.util.List;

public class ContactListActivity extends BaseActivity  {

    private RecyclerView mRecyclerView;
    private ContactsAdapter adapter;
    /**
     * The adapter is built on this same list instance, so it is refreshed in place with clear and
     * addAll rather than replaced.
     */
    private List<ContactsModel> contactList;
    private EditText editTextSearch;
    private TextView textEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        init();
        initAction();
    }

    private void init() {
        mRecyclerView = findViewById(R.id.contactsRecycleView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        editTextSearch = findViewById(R.id.editTextSearch);
        textEmpty = findViewById(R.id.textEmpty);
        // This text is only shown when the contact fetch returns nothing.
        textEmpty.setText(getString(R.string.no_contact_found));

        contactList = new ArrayList<>();
    }

    private void initAction() {
        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The adapter exists only after the first non-empty fetch, so text typed earlier
                // is not filtered and is not reapplied once the list arrives.
                if (adapter!=null)
                adapter.getFilter().filter(s);
            }
        });

        new FetchContacts(new FetchContacts.OnContactReceived() {
            @Override
            public void onContactResult(List<ContactsModel> result) {
                // A null or empty result shows the empty message and hides the list, leaving
                // contactList and any adapter as they were.
                if (result != null && result.size() > 0) {
                    contactList.clear();
                    contactList.addAll(result);
                    setAdapter();
                    textEmpty.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                } else {
                    textEmpty.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                }

            }
        }, this).execute();
    }

    private void setAdapter() {
        // After the first load the existing adapter already holds contactList, so notifying it is
        // enough.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new ContactsAdapter(this, contactList);
            mRecyclerView.setAdapter(adapter);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.menuCorrect) {
            Intent resultIntent = new Intent();
            // If no contacts were loaded the result still returns RESULT_OK, only without the
            // "selectedList" extra.
            if (adapter != null) {
                resultIntent.putExtra("selectedList", adapter.getSelectedItem());
            }
            setResult(RESULT_OK, resultIntent);
            finish();
        }
        else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
       setHeaderText(getString(R.string.title_invite_contacts));
        showFooter(false);
    }

    @Override
    public void onBackPressed() {
        CommonMethods.closeKeyboard(this);
        super.onBackPressed();
    }

    @Override
    protected boolean getMenuCorrect() {
        return  true;
    }

    @Override
    protected boolean useToolbarMenu() {
        return true;
    }
}
