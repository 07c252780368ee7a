/*
 * Inflates fragment_otr and wires three buttons to their click handlers. The download handler
 * checks WRITE_EXTERNAL_STORAGE on API 23 and above and, if it is missing, requests it with code
 * 1237. onRequestPermissionsResult later repeats the same steps as the download handler, posting a
 * downloading SnackEvent and then calling Utils.downloadOTR, once that request is granted. The
 * forum and website buttons each start an ACTION_VIEW intent for a fixed web address.
 */
package com.eltaza.schoenerfernsehen3.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.eltaza.SchoenerFernsehen3.R;
import com.eltaza.schoenerfernsehen3.events.SnackEvent;
import com.eltaza.schoenerfernsehen3.utils.Utils;

import org.greenrobot.eventbus.EventBus;

public final class OTRFragment extends Fragment {

  
  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_otr, container, false);

    // Click download OTR //

    Button downloadButton = (Button) root.findViewById(R.id.download_otr);
    downloadButton.setOnClickListener(new View.OnClickListener() {
      @Override public final void onClick(View view) {

        // Below API 23 the permission is granted at install time, so the download proceeds without
        // a runtime check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          // Without the grant the code asks once and returns, and the
          // download then resumes in onRequestPermissionsResult.
          if (requireContext().checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1237);
            return;
          }
        }
        // The snack is posted before downloadOTR starts, so the user sees the message even if the
        // download call takes time.
        EventBus.getDefault().post(new SnackEvent(requireContext(), R.string.downloading));
        Utils.downloadOTR(requireContext());


      }
    });

    // Go to forum OTR //

    Button forumButton = (Button) root.findViewById(R.id.forum_otr);
    // If no installed app handles ACTION_VIEW for the address, startActivity throws
    // ActivityNotFoundException, and this handler does not catch it.
    forumButton.setOnClickListener(new View.OnClickListener() {
      @Override public final void onClick(View view) {
        //intent to get on website Forum
        startActivity(new Intent("android.intent.action.VIEW",
            Uri.parse("https://forum.vendor.example/thread/android-app")));

      }
    });

    // Go to website OTR //

    Button websiteButton = (Button) root.findViewById(R.id.website_otr);
    websiteButton.setOnClickListener(new View.OnClickListener() {
      @Override public final void onClick(View view) {
        //intent to get on website
        startActivity(new Intent("android.intent.action.VIEW",
          Uri.parse("https://www.vendor.example/")));
      }
    });


    return root;
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    // Android delivers empty result arrays when the permission request is cancelled, so nothing is
    // started.
    if (grantResults.length == 0) {
      return;
    } else if (requestCode == 1237 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      EventBus.getDefault().post(new SnackEvent(requireContext(), R.string.downloading));
      Utils.downloadOTR(requireContext());
    }
  }
}
