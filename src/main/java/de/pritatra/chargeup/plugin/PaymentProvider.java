package de.pritatra.chargeup.plugin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * Serves the app's payment data to the external top-up app, read-only, one small cursor per path
 * of content://&lt;authority&gt;/...:
 * <ul>
 * <li>/options: column "option", one row per payment option, each PaymentOption.asJson as text</li>
 * <li>/url: column "url", one row with the payment URL</li>
 * <li>/user: column "user", one row with the user id</li>
 * <li>/allowed: columns "allowed" (1 or 0) and "message", one row</li>
 * </ul>
 * Any other path gives null. Insert, update and delete are not supported.
 */
public abstract class PaymentProvider extends ContentProvider {

    @NonNull
    public abstract List<PaymentOption> getPaymentOptions();

    @NonNull
    public abstract Uri getPaymentUrl();

    @NonNull
    public abstract String getUserId();

    /**
     * First is whether payment may go ahead; second is the reason text when it may not.
     */
    @NonNull
    public abstract Pair<Boolean, String> isPaymentAllowed();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        MatrixCursor cursor;
        switch (String.valueOf(uri.getPath())) {
            case "/options":
                cursor = new MatrixCursor(new String[] {"option"});
                for (PaymentOption option : getPaymentOptions()) {
                    cursor.addRow(new Object[] {option.asJson().toString()});
                }
                return cursor;
            case "/url":
                cursor = new MatrixCursor(new String[] {"url"});
                cursor.addRow(new Object[] {getPaymentUrl().toString()});
                return cursor;
            case "/user":
                cursor = new MatrixCursor(new String[] {"user"});
                cursor.addRow(new Object[] {getUserId()});
                return cursor;
            case "/allowed":
                // Asks the server, so this blocks the calling binder thread until it answers.
                Pair<Boolean, String> allowed = isPaymentAllowed();
                cursor = new MatrixCursor(new String[] {"allowed", "message"});
                cursor.addRow(new Object[] {allowed.first ? 1 : 0, allowed.second});
                return cursor;
            default:
                return null;
        }
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }
}
