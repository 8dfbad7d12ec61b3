/*
 * Shows a support menu with two entries: one opens PreviousTicketsActivity and the other opens
 * NewTicketsActivity. onCreate inflates the layout, then init looks up both TextViews before
 * initAction attaches their click listeners, so the listeners are never set on null views.
 * onResume sets the header text, marks SUPPORT as the current screen and hides the footer each
 * time the screen returns to the front.
 */
package com.daltalor.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.daltalor.R;
import com.daltalor.utils.CommonMethods;
import com.daltalor.utils.LocaleManager;

public class SupportTicket extends BaseActivity
{
    /**
     * Holds the most recently built navigation Intent; each click overwrites it before starting
     * the target activity.
     */
    private Intent intent;
    private TextView tvPreviousTickets, tvNewTickets;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support_ticket);
        init();
        initAction();
    }

    private void init()
    {
        tvPreviousTickets = findViewById(R.id.textViewPreviousTickets);
        tvNewTickets = findViewById(R.id.textViewNewTickets);

        // For Arabic, m_prev is placed as the left compound drawable of both entries; for any
        // other language the drawables come from the layout unchanged.
        if (LocaleManager.getLanguage(this).equals(LocaleManager.LANGUAGE_ARABIC))
        {
            Drawable drawable = getResources().getDrawable(R.drawable.m_prev);
            tvPreviousTickets.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
            tvNewTickets.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
        }
    }

    private void initAction()
    {
        tvPreviousTickets.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                intent = new Intent(SupportTicket.this, PreviousTicketsActivity.class);
                startActivity(intent);
            }
        });

        tvNewTickets.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
               intent = new Intent(SupportTicket.this, NewTicketsActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The home arrow goes through onBackPressed so the keyboard is closed as well. The item is
        // still passed to the superclass, and its result is returned.
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        setHeaderText(getString(R.string.support_ticket));
        setCurrentScreen(SUPPORT);
        showFooter(false);
    }

    @Override
    protected boolean useDrawerToggle()
    {
        return true;
    }

    @Override
    public void onBackPressed()
    {
        // Closes the soft keyboard before the default back handling finishes the screen, so the
        // keyboard does not stay open afterwards.
        CommonMethods.closeKeyboard(SupportTicket.this);
        super.onBackPressed();
    }
}
