package com.eltaza.schoenerfernsehen3;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.eltaza.SchoenerFernsehen3.R;

public final class DMCAActivity extends Activity
{
    public DMCAActivity()
    {
        super();

    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dmca);

        ((Button) findViewById(R.id.dmca_cancel)).setOnClickListener
        (new View.OnClickListener()
        {
            public void onClick(final View v)
            {
                finish();
            }
        });

        ((Button) findViewById(R.id.dmca_website)).setOnClickListener
        (new View.OnClickListener()
        {
            public void onClick(final View v)
            {
                Intent web = new Intent(Intent.ACTION_VIEW);
                // ACTION_VIEW with an https URI is resolved by whichever app handles web links,
                // usually a browser.
                web.setData(Uri.parse("https://www.tvsite.example/page/dmca"));

                startActivityForResult(web, 10);
            }
        });

        ((Button) findViewById(R.id.dmca_rights)).setOnClickListener
        (new View.OnClickListener()
        {
            public void onClick(final View v)
            {
                Intent mail = new Intent(Intent.ACTION_SEND);
                // The text/plain type makes apps that accept plain-text sends appear in the
                // chooser.
                mail.setType("text/plain");

                // EXTRA_EMAIL takes an array of recipients; here it holds a single address that
                // includes a display name.
                mail.putExtra(Intent.EXTRA_EMAIL, new String[] {"\"TV Site - DMCA\" <copyright@tvsite.example>"});
                mail.putExtra(Intent.EXTRA_SUBJECT, "DMCA");

                // The chooser is titled with the dmca_rights string and lets the user pick the
                // sending app each time.
                startActivity(Intent.createChooser(mail, getString(R.string.dmca_rights)));
            }
        });
    }
}
