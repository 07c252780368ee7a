/*
 * Holds one payment choice made of an amount, a title and a description, and turns it into a
 * JSONObject under three fixed keys.
 */
package de.pritatra.chargeup.plugin;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentOption {
    @IntRange(from = 1, to = 20)
    public int mAmount;
    @NonNull
    public String mTitle;
    @NonNull
    public String mDescription;

    /**
     * The annotations are lint hints only, and nothing here checks them at runtime. An amount
     * outside 1 to 20 is stored as given.
     */
    public PaymentOption(@IntRange(from = 1, to = 20) int amount, @NonNull String title, @NonNull String description) {
        this.mAmount = amount;
        this.mTitle = title;
        this.mDescription = description;
    }

    public @NonNull JSONObject asJson() {
        JSONObject result = new JSONObject();
        // The keys are non-null constants. If an exception were caught anyway, the partly filled
        // object is still returned.
        try {
            result.put("payment-options-amount", mAmount);
            result.put("payment-options-gives", mTitle);
            result.put("payment-options-description", mDescription);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
