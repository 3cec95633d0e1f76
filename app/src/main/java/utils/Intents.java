package utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands a link or an e-mail to the app that the user has for it.
 */
public final class Intents {

    private Intents() {
    }

    /**
     * startActivity throws ActivityNotFoundException when no installed app handles the link.
     */
    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void sendEmail(Context context, String email, String subject, String body) {
        // ACTION_SENDTO with a mailto URI is answered only by apps that send e-mail.
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null))
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, body));
    }
}
