/*
 * Holds static helpers: a fallback for null or blank strings, a check that a context's activity
 * hasn't been destroyed, and a blocking query of whether work with a given tag is running.
 */
package com.eltaza.schoenerfernsehen3.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import androidx.fragment.app.FragmentActivity;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.Iterator;
import java.util.List;

import kotlin.text.StringsKt;

public final class KotlinExtensionsKt {
   // Returns other when the string is null or blank
   public static final String or(String value, String other) {
      if (value == null || StringsKt.isBlank(value)) {
         return other;
      }
      return value;
   }

   @SuppressLint({"ObsoleteSdkInt"})
   public static final boolean isAvailable(Context context) {
      if (context == null) {
         return false;
      }
      // Application contexts and devices below API 17 count as available, because isDestroyed()
      // exists only from API 17 onward.
      if (!(context instanceof Application) && Build.VERSION.SDK_INT >= 17) {
         if (context instanceof FragmentActivity) {
            return !((FragmentActivity) context).isDestroyed();
         }
         if (context instanceof Activity) {
            return !((Activity) context).isDestroyed();
         }
      }
      return true;
   }

   // Reports the state of the last work item with the tag
   public static final boolean isRunning(WorkManager manager, String tag) {
      try {
         // get() blocks the calling thread until WorkManager returns the list. Any failure,
         // including interruption, is rethrown unchecked through sneakyThrow.
         List<WorkInfo> infos = WorkManager.getInstance().getWorkInfosByTag(tag).get();
         Iterator<WorkInfo> iterator = infos.iterator();
         boolean running = false;

         while (iterator.hasNext()) {
            WorkInfo info = iterator.next();
            // Each item overwrites the flag, so the states [RUNNING, ENQUEUED] give false, and an
            // empty list also returns false.
            running = info.getState() == WorkInfo.State.RUNNING;
         }

         return running;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows checked exceptions unchanged without declaring them
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
