/*
 * Shows one support ticket passed in through the intent's "detail" extra: subject, message, id,
 * local creation date and a coloured resolved or pending status. init must run before
 * getIntentValues, because setDetailData writes into the views that init looks up.
 */
package com.daltalor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.lanritro.utils.WVDateLib;
import com.daltalor.R;
import com.daltalor.models.TicketModel;
import com.daltalor.utils.CommonMethods;

public class PreviousTicketDetailsActivity extends BaseActivity {

    private TextView tvTicketId;
    private TextView tvDate;
    private TextView tvStatus;
    private TextView tvTicketTitle;
    private TextView tvTicketDetails;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_previous_ticket_details);
        init();
        getIntentValues();
    }

    private void init() {
        tvDate = findViewById(R.id.textViewDate);
        tvTicketId = findViewById(R.id.textViewTicketId);
        tvStatus = findViewById(R.id.textViewStatus);
        tvTicketTitle = findViewById(R.id.textTicketTitle);
        tvTicketDetails = findViewById(R.id.textTicketDetails);
    }


    /**
     * If the extra is missing, nothing is filled in and the layout's default texts stay.
     */
    private void getIntentValues() {
        intent = getIntent();
        if (intent != null) {
            if (intent.getSerializableExtra("detail") != null) {
                TicketModel ticketModel = (TicketModel) intent.getSerializableExtra("detail");
                setDetailData(ticketModel);
            }
        }
    }

    private void setDetailData(TicketModel ticketModel) {
        // Each field is set only when it is non-null and non-empty, so a missing value leaves that
        // view's default text in place.
        if (ticketModel.getSubject() != null && ticketModel.getSubject().length() > 0) {
            tvTicketTitle.setText(ticketModel.getSubject());
        }
        if (ticketModel.getMessage() != null && ticketModel.getMessage().length() > 0) {
            tvTicketDetails.setText(ticketModel.getMessage());
        }
        if (ticketModel.getTicketId() != null && ticketModel.getTicketId().length() > 0) {
            tvTicketId.setText(ticketModel.getTicketId());
        }
        if (ticketModel.getDateOfCreation() != null && ticketModel.getDateOfCreation().length() > 0) {
            // The stored creation date is passed through WVDateLib.localDate before it is shown.
            tvDate.setText(WVDateLib.localDate(ticketModel.getDateOfCreation()));
        }
        if (ticketModel.getStatus() != null && ticketModel.getStatus().length() > 0) {
            // Only the exact string "1" counts as resolved and is shown in green. Any other
            // non-empty value, such as "0", is shown as pending in red.
            if (ticketModel.getStatus().equals("1")) {
                tvStatus.setText(getString(R.string.resolved));
                tvStatus.setTextColor(CommonMethods.getColorWrapper(this, R.color.green));
            } else {
                tvStatus.setText(getString(R.string.pending));
                tvStatus.setTextColor(CommonMethods.getColorWrapper(this, R.color.red));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        // The menuCorrect item closes this screen without going through onBackPressed.
        if (item.getItemId() == R.id.menuCorrect) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setHeaderText(getString(R.string.ticket_detail));
        showFooter(false);
    }

    @Override
    public void onBackPressed() {
        CommonMethods.closeKeyboard(this);
        super.onBackPressed();
    }

    @Override
    protected boolean getMenuCorrect() {
        return true;
    }

    @Override
    protected boolean useToolbarMenu() {
        return true;
    }
}
