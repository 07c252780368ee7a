/*
 * Supplies a payment plugin with its three purchasable options, the endpoint that verifies
 * payments, the current user's id, and a check of whether that user may pay. Each method reads
 * from the Android context or the shared UserRepository instance. isPaymentAllowed asks the
 * repository's api for a purchase test on the user's email. It turns the returned status into a
 * flag plus a localized message.
 */
package de.pritatra.chargeup.plugins;

import android.net.Uri;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.eltaza.SchoenerFernsehen3.R;
import com.eltaza.schoenerfernsehen3.database.dao.UserDao_Impl;
import com.eltaza.schoenerfernsehen3.database.entity.User;
import com.eltaza.schoenerfernsehen3.database.repository.UserRepository;
import com.eltaza.schoenerfernsehen3.utils.LogUtils;

import de.pritatra.chargeup.plugin.PaymentOption;
import de.pritatra.chargeup.plugin.PaymentProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentPluginProvider extends PaymentProvider {

    @NonNull
    @Override
    public List<PaymentOption> getPaymentOptions() {
        final List<PaymentOption> pos = new ArrayList<>();
        // Option ids are 1, 2 and 4, while the string resources are numbered 1 to 3, so the id is
        // not the resource index.
        pos.add(new PaymentOption(1, getContext().getString(R.string.points_1_title), getContext().getString(R.string.points_1_description)));
        pos.add(new PaymentOption(2, getContext().getString(R.string.points_2_title), getContext().getString(R.string.points_2_description)));
        pos.add(new PaymentOption(4, getContext().getString(R.string.points_3_title), getContext().getString(R.string.points_3_description)));
        return pos;
    }

    @NonNull
    @Override
    public Uri getPaymentUrl() {
        return Uri.parse("https://www.payments-host.example/v2/google_pay_verify.php");
    }

    @NonNull
    @Override
    public String getUserId() {
        // Reads the user directly through the DAO's getNow, which needs the cast to UserDao_Impl.
        final User user = ((UserDao_Impl) UserRepository.getInstance(getContext()).userDao).getNow();
        // Returns an empty string rather than null when no user is stored, which keeps the NonNull
        // contract.
        return user != null ? user.email : "";
    }

    @Override
    public @NonNull
    Pair<Boolean, String> isPaymentAllowed() {
        // Takes the user from the repository's user holder, not from the DAO as getUserId does.
        final User testUser = UserRepository.getInstance(getContext()).user.getValue();

        LogUtils.log("USER", "V::Payment test user: " + testUser);

        final StringBuilder message = new StringBuilder();

        boolean allowed = false;

        if (testUser !=  null) {
            // The purchase test is a blocking call that finishes before this method returns.
            final JSONObject result = UserRepository.getInstance(getContext()).api.getPurchaseTest(testUser.email);
            try {
                final String ret = result.getString("message");
                LogUtils.log("TESTTEST", result.toString());
                // Only the exact status "OK" allows payment; every other status, known or not,
                // leaves allowed false.
                allowed = "OK".equals(ret);
                if (!allowed) {
                    // Known failure codes map to localized strings; an unrecognized code leaves
                    // the message empty.
                    if ("MISSING_SF_ACCOUNT".equals(ret)) message.append(getContext().getString(R.string.missing_sf_account));
                    else if ("MISSING_OTR_ACCOUNT".equals(ret)) message.append(getContext().getString(R.string.missing_otr_account));
                    else if ("NO_OTR_ID".equals(ret)) message.append(getContext().getString(R.string.no_otr_id));
                    else if ("NO_SF_ID".equals(ret)) message.append(getContext().getString(R.string.no_sf_id));
                    else if ("NO_OTR_ID_MATCH".equals(ret)) message.append(getContext().getString(R.string.no_otr_id_match));
                    else if ("NO_SF_ID_MATCH".equals(ret)) message.append(getContext().getString(R.string.no_sf_id_match));
                }
            } catch (JSONException ignored) {
            }
        } else {
            // With no user, the message asks for a login and allowed stays false.
            message.append(getContext().getString(R.string.no_login));
        }

        // The pair's first value is the allow flag and its second is the reason, which is empty
        // when allowed is true.
        return new Pair<>(allowed, message.toString());
    }
}
