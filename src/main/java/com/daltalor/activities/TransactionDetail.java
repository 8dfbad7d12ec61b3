/*
 * Loads one transaction by its id and fills a detail screen with it. onCreate binds the TextViews
 * in init, then getIntentValues reads the "transId" extra and, if it is non-empty, sends it with
 * the language to the get_transaction_by_id endpoint through apiCalling. apiCallback receives the
 * JSON result, checks its status, and hands the first element of the data array to
 * setTransactionData. setTransactionData picks labels and visibility from transaction_type and
 * from whether from_user_id matches userId. Exceptions in both methods are caught and only
 * printed, which leaves the remaining views unfilled.
 */
package com.daltalor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanritro.utils.WVDateLib;
import com.daltalor.R;
import com.daltalor.utils.CommonMethods;
import com.daltalor.webservices.APICallback;
import com.daltalor.webservices.APICalling;
import com.daltalor.webservices.RestAPI;

import java.util.HashMap;

import retrofit2.Call;

public class TransactionDetail extends BaseActivity implements APICallback
{
    /**
     * moneySharedText holds the action label (payment made, money shared, recharged and so on),
     * moneyTextType holds the "to" or "from" word, and moneyTextName holds the counterparty name
     * or the wallet label.
     */
    private TextView moneySharedText, moneyTextTransactionId, moneyTextPrice, moneyTextDate, moneyTextName,
            moneyTextAddress, moneyTextStoreName, moneyTextNotes, moneyTextType;

    private Intent intent;
    private RestAPI restAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transaction_detail);
        init();
        // getIntentValues starts the request, so it must follow init: restAPI and every view have
        // to exist before the call is made and its result arrives.
        getIntentValues();
    }

    private void init()
    {
        restAPI = APICalling.webServiceInterface();

        moneyTextTransactionId = findViewById(R.id.moneyTextTransactionId);
        moneyTextDate = findViewById(R.id.moneyTextDate);
        moneyTextPrice = findViewById(R.id.moneyTextPrice);
        moneyTextName = findViewById(R.id.moneyTextName);
        moneyTextStoreName = findViewById(R.id.moneyTextStoreName);
        moneyTextAddress = findViewById(R.id.moneyTextAddress);
        moneyTextNotes = findViewById(R.id.moneyTextNotes);
        moneyTextType = findViewById(R.id.moneyTextType);
        moneySharedText = findViewById(R.id.moneySharedText);
    }

    private void getIntentValues()
    {
        intent = getIntent();

        if (intent != null)
        {
            // A missing or empty transId sends no request, so the screen keeps its layout
            // defaults.
            if (intent.getStringExtra("transId") != null && intent.getStringExtra("transId").length() > 0)
            {
                callAPIGetTransaction(intent.getStringExtra("transId"));
            }
        }
    }

    /**
     * Fills the views from one transaction object. Plain fields are set only when they are present
     * and non-empty. Where a lookup has no null check, an absent key makes get return null and the
     * call on it throws. The catch then ends the method, so views set before that point keep their
     * new values and the later ones keep their old text.
     */
    private void setTransactionData(JsonObject jsonObject)
    {
        try
        {
            if (jsonObject.get("transaction_id") != null && jsonObject.get("transaction_id").getAsString() != null && jsonObject.get("transaction_id").getAsString().length() > 0)
            {
                moneyTextTransactionId.setText(jsonObject.get("transaction_id").getAsString());
            }

            if (jsonObject.get("amount") != null && jsonObject.get("amount").getAsString() != null && jsonObject.get("amount").getAsString().length() > 0)
            {
                // For example, amount "25.00" is shown as the price_unit text, a space, then
                // 25.00. The amount is shown exactly as sent, with no number formatting.
                moneyTextPrice.setText(getString(R.string.price_unit) + " " + jsonObject.get("amount").getAsString());
            }

            if (jsonObject.get("transaction_date") != null && jsonObject.get("transaction_date").getAsString() != null && jsonObject.get("transaction_date").getAsString().length() > 0)
            {
                 // The raw transaction_date string is converted by WVDateLib.localDate before it
                 // is displayed.
                 moneyTextDate.setText(WVDateLib.localDate(jsonObject.get("transaction_date").getAsString()));
            }

            // Transaction Type
            // 0 - Payment
            // 1 - Money shared
            // 2 - Subscription
            // 3 - Recharge
            // 4 - Wallet withdrawal
            // 5 - Referral bonus
            // 6, 7, 8 - shown with transaction_name

            if (jsonObject.get("transaction_type") != null && jsonObject.get("transaction_type").getAsString().length() > 0)
            {
                // Every type branch below runs only when from_user_address is a non-empty string.
                // If it is empty, the name, type and action label are left unset for every
                // transaction type.
                if (jsonObject.get("from_user_address").getAsString() != null && jsonObject.get("from_user_address").getAsString().length() > 0)
                {
                    // Types 0 and 1 split on direction. When from_user_id equals userId, the
                    // record is outgoing and shows the to_* fields with the "to" label. Otherwise
                    // it is incoming and shows the from_* fields with the "from" label.
                    if (jsonObject.get("transaction_type").getAsString().equals("0"))
                    {
                        // From
                        if (jsonObject.get("from_user_id") != null && jsonObject.get("from_user_id").getAsString().equals(userId))
                        {
                            // to_user_name has no null check, so a record without it throws here
                            // and the store, address and type views are left as they were.
                            moneyTextName.setText(jsonObject.get("to_user_name").getAsString());

                            moneySharedText.setText(getString(R.string.made_payment));

                            // Store name and address are switched to VISIBLE or GONE on every
                            // pass, so a record without a store collapses the row instead of
                            // leaving blank space.
                            if (jsonObject.get("to_store_name") != null && jsonObject.get("to_store_name").getAsString().length() > 0)
                            {
                                moneyTextStoreName.setText(jsonObject.get("to_store_name").getAsString());
                                moneyTextStoreName.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                moneyTextStoreName.setVisibility(View.GONE);
                            }

                            if (jsonObject.get("to_user_address") != null && jsonObject.get("to_user_address").getAsString().length() > 0)
                            {
                                moneyTextAddress.setText(jsonObject.get("to_user_address").getAsString());
                                moneyTextAddress.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                moneyTextAddress.setVisibility(View.GONE);
                            }

                            moneyTextType.setText(getString(R.string.to));
                        }
                        // TO
                        else
                        {
                            // In the incoming case, an absent or empty from_user_name leaves
                            // moneyTextName with its previous text.
                            if (jsonObject.get("from_user_name") != null && jsonObject.get("from_user_name").getAsString().length() > 0)
                            {
                                moneyTextName.setText(jsonObject.get("from_user_name").getAsString());
                            }

                            moneySharedText.setText(getString(R.string.received_payment));

                            if (jsonObject.get("from_store_name") != null && jsonObject.get("from_store_name").getAsString().length() > 0)
                            {
                                moneyTextStoreName.setText(jsonObject.get("from_store_name").getAsString());
                                moneyTextStoreName.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                moneyTextStoreName.setVisibility(View.GONE);
                            }

                            if (jsonObject.get("from_user_address") != null && jsonObject.get("from_user_address").getAsString().length() > 0)
                            {
                                moneyTextAddress.setText(jsonObject.get("from_user_address").getAsString());
                                moneyTextAddress.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                moneyTextAddress.setVisibility(View.GONE);
                            }

                            moneyTextType.setText(getString(R.string.from));
                        }
                    }
                    else if (jsonObject.get("transaction_type").getAsString().equals("1"))
                    {
                        // From
                        if (jsonObject.get("from_user_id") != null && jsonObject.get("from_user_id").getAsString().equals(userId))
                        {
                            moneySharedText.setText(getString(R.string.money_shared));

                            moneyTextName.setText(jsonObject.get("to_user_name").getAsString());

                            if (jsonObject.get("to_store_name") != null && jsonObject.get("to_store_name").getAsString().length() > 0)
                            {
                                moneyTextStoreName.setText(jsonObject.get("to_store_name").getAsString());
                                moneyTextStoreName.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                moneyTextStoreName.setVisibility(View.GONE);
                            }

                            if (jsonObject.get("to_user_address") != null && jsonObject.get("to_user_address").getAsString().length() > 0)
                            {
                                moneyTextAddress.setText(jsonObject.get("to_user_address").getAsString());
                                moneyTextAddress.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                moneyTextAddress.setVisibility(View.GONE);
                            }

                            moneyTextType.setText(getString(R.string.to));
                        }
                        // TO
                        else
                        {
                            if (jsonObject.get("from_user_name") != null && jsonObject.get("from_user_name").getAsString().length() > 0)
                            {
                                moneyTextName.setText(jsonObject.get("from_user_name").getAsString());
                            }

                            moneySharedText.setText(getString(R.string.received_money));

                            if (jsonObject.get("from_store_name") != null && jsonObject.get("from_store_name").getAsString().length() > 0)
                            {
                                moneyTextStoreName.setText(jsonObject.get("from_store_name").getAsString());
                                moneyTextStoreName.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                moneyTextStoreName.setVisibility(View.GONE);
                            }

                            if (jsonObject.get("from_user_address") != null && jsonObject.get("from_user_address").getAsString().length() > 0)
                            {
                                moneyTextAddress.setText(jsonObject.get("from_user_address").getAsString());
                                moneyTextAddress.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                moneyTextAddress.setVisibility(View.GONE);
                            }

                            moneyTextType.setText(getString(R.string.from));
                        }
                    }
                    else if (jsonObject.get("transaction_type").getAsString().equals("2"))
                    {
                        // Types 2 to 5 all show the wallet label as the name and change only the
                        // action text and the direction. Type 4 (withdrawal) is the only one of
                        // these shown as "from".
                        moneySharedText.setText(getString(R.string.subscribed));
                        moneyTextName.setText(getString(R.string.wallet));
                        moneyTextType.setText(getString(R.string.to));
                    }
                    else if (jsonObject.get("transaction_type").getAsString().equals("3"))
                    {
                        moneySharedText.setText(getString(R.string.recharged));
                        moneyTextName.setText(getString(R.string.wallet));
                        moneyTextType.setText(getString(R.string.to));
                    }
                    else if (jsonObject.get("transaction_type").getAsString().equals("4"))
                    {
                        moneySharedText.setText(getString(R.string.withdrawal));
                        moneyTextName.setText(getString(R.string.wallet));
                        moneyTextType.setText(getString(R.string.from));
                    }
                    else if (jsonObject.get("transaction_type").getAsString().equals("5"))
                    {
                        moneySharedText.setText(getString(R.string.received_referral));
                        moneyTextName.setText(getString(R.string.wallet));
                        moneyTextType.setText(getString(R.string.to));
                    }
                    else if (jsonObject.get("transaction_type").getAsString().equals("6") || jsonObject.get("transaction_type").getAsString().equals("7") || jsonObject.get("transaction_type").getAsString().equals("8"))
                    {
                        if (jsonObject.get("transaction_name") != null && jsonObject.get("transaction_name").getAsString().length() > 0)
                        {
                            moneyTextName.setText(jsonObject.get("transaction_name").getAsString());
                        }

                        moneyTextType.setText(getString(R.string.to));
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void callAPIGetTransaction(String transactionId)
    {
        // Registers this activity on app as the API callback before the request is sent, because
        // callAPI is handed app and not this activity.
        app.setApiCallback(this);

        try
        {
            // The request parameters are transaction_id and lang. The same get_transaction_by_id
            // string is passed to postApi and to callAPI, and apiCallback matches on it to pick
            // out this response.
            HashMap<String, Object> map = apiCalling.getHashMapObject("transaction_id", transactionId, "lang", language);
            Call<JsonElement> objectCall = restAPI.postApi(getString(R.string.get_transaction_by_id), map);

            if (apiCalling != null)
            {
                apiCalling.callAPI(app, objectCall, getString(R.string.get_transaction_by_id));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void apiCallback(JsonObject jsonObjectResult, String apiName)
    {
        // Only a response tagged get_transaction_by_id is handled; any other apiName passes
        // through with no effect.
        if (apiName.equals(getString(R.string.get_transaction_by_id)))
        {
            try
            {
                // message is read before the status check, so a response without it throws and is
                // caught even when its status is 200.
                int status = jsonObjectResult.get("status").getAsInt();
                String message = jsonObjectResult.get("message").getAsString();

                // Status 200 shows the first record of data: extra records are ignored and an
                // empty array changes nothing. Status 201 shows the server's message as a toast.
                // Any other status shows the generic server_not_response toast.
                if (status == 200)
                {
                    JsonArray jsonArray = jsonObjectResult.get("data").getAsJsonArray();

                    if (jsonArray.size() > 0)
                    {
                        JsonObject jsonObject = jsonArray.get(0).getAsJsonObject();

                        setTransactionData(jsonObject);
                    }
                }
                else if (status == 201)
                {
                    Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(app, getString(R.string.server_not_response), Toast.LENGTH_SHORT).show();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // The home arrow is routed through onBackPressed so the keyboard closes too; the
            // superclass result is still returned.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The header is set in onResume, so it is set again each time this screen returns to the
        // front.
        setHeaderText(getString(R.string.transaction_detail));
    }

    @Override
    public void onBackPressed()
    {
        // Closes the soft keyboard before the default back handling leaves the screen.
        CommonMethods.closeKeyboard(TransactionDetail.this);
        super.onBackPressed();
    }
}
