package dae.gdprconsent;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import dae.gdprconsent.databinding.FragmentGdprConsentBinding;

import java.util.ArrayList;

/**
 * The consent screen: one card per request in a vertical list and an accept button. Accepting
 * with every required request consented stores the answers and returns RESULT_OK with the boolean
 * extra CONSENT_CHANGED. Leaving by back returns RESULT_CANCELED.
 */
public class ConsentActivity extends AppCompatActivity {

    static final String EXTRA_REQUESTS = "REQUESTS";

    private ArrayList<ConsentRequest> requests;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gdpr_consent);

        requests = (ArrayList<ConsentRequest>) getIntent().getSerializableExtra(EXTRA_REQUESTS);

        LinearLayout list = findViewById(R.id.consent_list);
        for (ConsentRequest request : requests) {
            FragmentGdprConsentBinding binding = FragmentGdprConsentBinding.inflate(getLayoutInflater(), list, true);
            binding.setRequest(request);
            // Setting the request again rebinds the card, so its icon and captions follow the
            // switch.
            binding.consent.setOnCheckedChangeListener((button, checked) -> {
                request.setConsented(checked);
                binding.setRequest(request);
            });
            binding.moreInformationButton.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(request.getMoreInformation()))));
        }

        findViewById(R.id.consent_accept).setOnClickListener(v -> accept());
    }

    private void accept() {
        for (ConsentRequest request : requests) {
            if (request.isRequired() && !request.isConsented()) {
                Toast.makeText(this, R.string.gdpr_required_missing, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        boolean changed = ConsentHelper.save(this, requests);
        setResult(RESULT_OK, new Intent().putExtra("CONSENT_CHANGED", changed));
        finish();
    }
}
