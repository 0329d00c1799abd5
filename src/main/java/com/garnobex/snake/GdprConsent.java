package com.garnobex.snake;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnobex.snake.free.Main;
import com.garnobex.snake.free.R;

import java.util.TimeZone;

/**
 * Class verifies the country where phone is used. If the country is in European Union (EU), then shows the GDPR consent dialog.
 */
public class GdprConsent {
    private static AlertDialog dialog;

    /**
     * Show GDRP dialog (if needed and based on some conditions) and initialize the ad banner.
     * @param context application context.
     * @param main application UI.
     */
    public static void showConsent(final Context context, final Main main) {
        // show dialog if needed
        if (((main.consentState == 0) || (main.consentState == 1)) && main.adManager.active) {
            if (isInEuropeanUnion(context)) { // and the user is in the EU
                // show user the GDPR consent dialog
                showConsentDialog(context, true, main, main.billingHelper.m_bound && main.adManager.active);
                // The banner is not initialized on this path; it is left to the dialog flow and
                // acceptConsent.
                return;
            } else {
                // we are sure it is not in EU, so, skip the next consent dialogs
                if (main.consentState == 0) {
                    // Moving from 0 to 1 records that the device is outside the EU; a consentState of 1
                    // still reruns the check on the next call.
                    main.consentState = 1;
                    main.saveState();
                }
            }
        }
        // initialize the banner
        main.adManager.showBanner(context);
    }

    /**
     * Build and show the first GDPR consent dialog: informs user about personal data collection with the link to the privacy policy. It also provides user an ability to request non-personalized ads and lets as an option to purchase instead.
     * Size of the dialog and font depends on the screen size, device resolution and current font scale.
     * @param context application context.
     * @param condensed a flag that changes the behavior of activity: small screen layout (portrait/landscape).
     * @param main application UI.
     * @param showPurchase indicates whether the button for purchasing ad-free is shown.
     */
    public static void showConsentDialog(final Context context, final boolean condensed, final Main main, final boolean showPurchase) {
        try {
            // All building and showing runs on the ad banner handler, which a context cast to
            // Activity and the dialog need; any failure is swallowed and no dialog appears.
            main.adManager.handler.post(new Runnable() {
                public void run() {
                    // show dialog
                    try {
                        // screen size
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        WindowManager windowManager = ((Activity)context).getWindowManager();
                        windowManager.getDefaultDisplay().getMetrics(displayMetrics); // get screen size
                        // The shorter side is used so the same sizes come out in portrait and
                        // landscape.
                        int minDimension = Math.min(displayMetrics.heightPixels, displayMetrics.widthPixels);

                        // dumb DPI (dots per inches) detection
                        boolean oneLineLabel = condensed && (minDimension * 1.0f) / (displayMetrics.densityDpi + 1) < 2.2f; // detection of oneline label (button with two lines label will have to be one-lined)
                        boolean smallScreen = condensed && (minDimension * 1.0f) / (displayMetrics.densityDpi + 1) < 2.3f; // detection of small phone screen

                        // check font scale
                        try {
                            float fontScale = context.getResources().getConfiguration().fontScale;
                            // A larger system font scale forces the condensed settings even when
                            // condensed is false; above 1.02 the text is shrunk, above 1.22 the
                            // layout is treated as a small screen too.
                            if (fontScale > 1.02f) {
                                oneLineLabel = true;
                            }
                            if (fontScale > 1.22f) {
                                smallScreen = true;
                            }
                        } catch (Exception ignored) {
                        }

                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                        }

                        // One padding unit is a fortieth of the short side; 720 px gives 18 px.
                        int height = minDimension / 40;

                        // dynamic LL
                        LinearLayout dialogLayout = new LinearLayout(context);
                        dialogLayout.setOrientation(LinearLayout.VERTICAL);

                        // yes button
                        Button buttonContinue = new Button(context);
                        buttonContinue.setText(R.string.gdpr_yes_continue);
                        LinearLayout.LayoutParams buttonContinueLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        buttonContinue.setLayoutParams(buttonContinueLayout);
                        buttonContinue.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // dialog is the shared static field, which at this point holds the
                                // dialog built below in this same run.
                                dialog.dismiss();
                                acceptConsent(main);
                            }
                        });

                        // no button: shows how to opt out
                        Button buttonDeny = new Button(context);
                        buttonDeny.setText(R.string.gdpr_no_see_ads_that);
                        LinearLayout.LayoutParams buttonDenyLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        buttonDeny.setLayoutParams(buttonDenyLayout);
                        buttonDeny.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                dialog.dismiss();
                                // The opt-out dialog reuses the same flags so that Back can
                                // rebuild this dialog unchanged.
                                showOptOutDialog(context, condensed, main, showPurchase);
                            }
                        });

                        // purchase ad-free version
                        Button buttonPayAdfree = new Button(context);
                        buttonPayAdfree.setText(R.string.gdpr_pay_for_adfree);
                        LinearLayout.LayoutParams buttonPayAdfreeLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        buttonPayAdfree.setLayoutParams(buttonPayAdfreeLayout);
                        buttonPayAdfree.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog stays open during a purchase; it is dismissed here
                                // only when ads are already disabled.
                                purchaseAdFree(main);
                            }
                        });

                        // main text block insider LL
                        TextView messageText = new TextView(context);
                        messageText.setText(R.string.gdpr_text1);
                        // The text size is taken from the button so the body matches the button
                        // labels, reduced by 10% when labels must fit on one line.
                        messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, oneLineLabel ? 0.9f * buttonContinue.getTextSize() : buttonContinue.getTextSize());
                        // The top padding is dropped only when the screen is small and the
                        // purchase button is added, to save height for the extra button.
                        messageText.setPadding(height, (smallScreen && showPurchase) ? 0 : height, height, height);
                        messageText.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // Language 0 opens the English policy page; every other value
                                // opens the Russian one.
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(main.language == 0 ? "http://developer.example/p/privacy-policy-en.html" : "http://developer.example/p/privacy-policy-ru.html"));
                                context.startActivity(browserIntent);
                            }
                        });

                        // right down corner padding LL
                        RelativeLayout bottomPadding = new RelativeLayout(context);
                        // An empty square of one padding unit adds spacing below the last button.
                        RelativeLayout.LayoutParams bottomPaddingLayout = new RelativeLayout.LayoutParams(height, height);
                        bottomPadding.setLayoutParams(bottomPaddingLayout);

                        // custom layout
                        dialogLayout.setPadding(height, 0, height, 0);
                        dialogLayout.addView(messageText);
                        dialogLayout.addView(buttonContinue);
                        dialogLayout.addView(buttonDeny);
                        // The purchase button is added only when showPurchase is true, which the
                        // caller sets from the billing helper being bound and the banner being
                        // enabled.
                        if (showPurchase) { // add ad-free button only if we have one to show
                            dialogLayout.addView(buttonPayAdfree);
                        }
                        dialogLayout.addView(bottomPadding);

                        // build the dialog
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(main)
                                .setTitle(R.string.app_name)
                                .setCancelable(true)
                                .setView(dialogLayout)
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    // Cancelling with Back or by tapping outside counts as
                                    // acceptance, the same as the continue button.
                                    public void onCancel(DialogInterface dialog) {
                                        acceptConsent(main);
                                    }
                                });
                        // Storing the dialog in the static field lets the button handlers and
                        // dismissDialog reach whichever dialog is currently open.
                        dialog = alertBuilder.create();

                        // show
                        dialog.show();

                        // special rules for small screens
                        if (smallScreen) {
                            // The window size can only be changed after show(); on small screens
                            // the dialog is widened to the full screen width.
                            dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        }
                    } catch (Exception ignored) {
                    }
                } });
        } catch (Exception ignored) {
        }
    }

    /**
     * Just hide the dialog, if user has one open.
     * @param main application UI.
     */
    public static void dismissDialog(final Main main) {
        // A null check is made here, before posting; inside the runnable the dialog may already be
        // closed, so isShowing guards the dismiss.
        if (dialog != null) {
            try {
                main.adManager.handler.post(new Runnable() {
                    public void run() {
                        try {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } catch (Exception ignored) {
                        }
                    } });
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Checks if user is in European Union based on hard-coded country code.
     * @param context application activity Context.
     * @return false on Android versions before 4.0; otherwise true - if we either failed to get country code (e.g. no permission, no telephony), or if it is a EU country, or if we have a European time zone that is not an Eastern Europe one.
     */
    private static boolean isInEuropeanUnion(final Context context) {
        // On versions before Ice Cream Sandwich the device is always treated as outside the EU, so
        // no dialog is shown there.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return false;
        }

        // Only the values 0 and 2 are ever assigned; 2 means some source gave a usable answer that
        // was not an EU country, and any EU match returns true at once instead.
        int euCountryFound = 0; // 0 - undiscovered; 2 - certainly in (or not in) EU
        try {
            // check closest network country
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                // CDMA and no-phone devices are skipped here because their network country is not
                // used; the SIM, locale and time zone checks still run.
                if ((manager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) || (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)) {
                    // no check for CDMA or no telephony, use different method of country identification
                } else {
                    // check if current network is in EU
                    String countryCode = manager.getNetworkCountryIso();
                    // Only exact two-letter codes count; null, empty or longer values leave the
                    // state at 0 so a later source can decide.
                    if ((countryCode != null) && (countryCode.length() == 2)) {
                        if (EuCountry.isEuCountry(countryCode.toUpperCase())) {
                            return true;
                        }
                        euCountryFound = 2;
                    }
                }
            }
        } catch (Exception ignored) {
        }

        try {
            // check sim card country
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                // The SIM country is checked even when the network country was usable but not in
                // the EU, so an EU SIM abroad still returns true.
                String simCountryCode = manager.getSimCountryIso();

                if ((simCountryCode != null) && (simCountryCode.length() == 2)) {
                    if (EuCountry.isEuCountry(simCountryCode.toUpperCase())) {
                        return true;
                    }
                    euCountryFound = 2;
                }
            }
        } catch (Exception ignored) {
        }

        // A two-letter network or SIM code that is not in the list settles the answer as outside
        // the EU, so the locale and time zone checks run only when telephony yielded no usable
        // code at all.
        if (euCountryFound == 2) {
            // no need in next steps since we already sure with no consent - we have information about sim card or current zone that is not in EU
        } else {
            try {
                // check country based on device locale
                String countryCode = context.getResources().getConfiguration().locale.getCountry();
                if ((countryCode != null) && (countryCode.length() == 2)) {
                    if (EuCountry.isEuCountry(countryCode.toUpperCase())) {
                        return true;
                    }
                    euCountryFound = 2;
                }
            } catch (Exception ignored) {
            }

            try {
                // check if it's a European time zone that is not an Eastern Europe one
                String timeZoneId = TimeZone.getDefault().getID().toLowerCase();
                // Ids shorter than 10 characters (for example "utc" or "gmt") are treated as
                // giving no information; "europe/paris" has 12 and is tested.
                if (timeZoneId.length() >= 10) {
                    // A zone such as "europe/berlin" returns true, while "europe/moscow" matches
                    // the eastern list and only marks the answer as known.
                    if (timeZoneId.contains("euro") && !EasternEuropeZone.isEasternEuropeanZone(timeZoneId)) {
                        // it's a Europe, but not an Eastern Europe zone
                        return true;
                    }
                    euCountryFound = 2;
                }
            } catch (Exception ignored) {
            }

            // Reached only when neither telephony source gave a two-letter code, so this defaults
            // to true: if locale and time zone also give nothing usable, the dialog is shown
            // rather than skipped.
            return euCountryFound != 2; // no adequate information
        }
        return false;
    }

    /**
     * Build and show the second GDPR consent dialog: it informs user about personal data collection with instruction on how to disable the feature and the link to proper google ads settings.
     * @param context application context.
     * @param condensed a flag that changes the behavior of activity: small screen layout (portrait/landscape).
     * @param main application UI.
     * @param showPurchase indicates whether the button for purchasing ad-free is shown.
     */
    private static void showOptOutDialog(final Context context, final boolean condensed, final Main main, final boolean showPurchase) {
        try {
            main.adManager.handler.post(new Runnable() {
                public void run() {
                    // show dialog
                    try {
                        // screen size
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        WindowManager windowManager = ((Activity)context).getWindowManager();
                        windowManager.getDefaultDisplay().getMetrics(displayMetrics); // get screen size
                        int minDimension = Math.min(displayMetrics.heightPixels, displayMetrics.widthPixels);

                        // dumb DPI (dots per inches) detection
                        boolean oneLineLabel = condensed && (minDimension * 1.0f) / (displayMetrics.densityDpi + 1) < 2.2f; // detection of oneline label (button with two lines label will have to be one-lined)
                        boolean smallScreen = condensed && (minDimension * 1.0f) / (displayMetrics.densityDpi + 1) < 2.3f; // detection of small phone screen

                        // check font scale
                        try {
                            float fontScale = context.getResources().getConfiguration().fontScale;
                            if (fontScale > 1.02f) {
                                oneLineLabel = true;
                            }
                            if (fontScale > 1.22f) {
                                smallScreen = true;
                            }
                        } catch (Exception ignored) {
                        }

                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                        }

                        int height = minDimension / 40;

                        // dynamic LL
                        LinearLayout dialogLayout = new LinearLayout(context);
                        dialogLayout.setOrientation(LinearLayout.VERTICAL);

                        // opted out button
                        Button buttonOptOut = new Button(context);
                        buttonOptOut.setText(R.string.gdpr_i_opted);
                        LinearLayout.LayoutParams buttonOptOutLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        buttonOptOut.setLayoutParams(buttonOptOutLayout);
                        buttonOptOut.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // Both answers in this dialog count as acceptance.
                                dialog.dismiss();
                                acceptConsent(main);
                            }
                        });

                        // no button
                        Button buttonNoAd = new Button(context);
                        buttonNoAd.setText(R.string.gdpr_i_dont_have);
                        LinearLayout.LayoutParams buttonNoLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        buttonNoAd.setLayoutParams(buttonNoLayout);
                        buttonNoAd.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                dialog.dismiss();
                                acceptConsent(main);
                            }
                        });

                        // go back button
                        Button buttonBack = new Button(context);
                        buttonBack.setText(R.string.gdpr_back);
                        LinearLayout.LayoutParams buttonBackLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        buttonBack.setLayoutParams(buttonBackLayout);
                        buttonBack.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Back rebuilds the first dialog from scratch instead of reopening
                                // the old instance.
                                showConsentDialog(context, condensed, main, showPurchase);
                            }
                        });

                        // main text block insider LL
                        TextView messageText = new TextView(context);
                        messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, oneLineLabel ? 0.9f * buttonOptOut.getTextSize() : buttonOptOut.getTextSize());
                        messageText.setPadding(height, smallScreen ? 0 : height, height, height);
                        messageText.setText(R.string.gdpr_text2);
                        messageText.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    Intent intent = new Intent("android.intent.action.MAIN", null);
                                    intent.addCategory("android.intent.category.LAUNCHER");
                                    // Opens the Google Play services ad settings screen directly;
                                    // if it is missing, the exception is swallowed and nothing
                                    // happens.
                                    intent.setComponent(new ComponentName("com.google.android.gms", "com.google.android.gms.ads.settings.AdsSettingsActivity"));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                } catch (Exception ignored) {
                                }
                            }
                        });

                        // right down corner padding LL
                        RelativeLayout bottomPadding = new RelativeLayout(context);
                        RelativeLayout.LayoutParams bottomPaddingLayout = new RelativeLayout.LayoutParams(height, height);
                        bottomPadding.setLayoutParams(bottomPaddingLayout);

                        // custom layout
                        dialogLayout.setPadding(height, 0, height, 0);
                        dialogLayout.addView(messageText);
                        dialogLayout.addView(buttonOptOut);
                        dialogLayout.addView(buttonNoAd);
                        dialogLayout.addView(buttonBack);
                        dialogLayout.addView(bottomPadding);

                        // build the dialog
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(main)
                                .setTitle(R.string.gdpr_how_to_disable)
                                .setView(dialogLayout)
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    public void onCancel(DialogInterface dialog) {
                                        // Cancelling this dialog returns to the first dialog
                                        // instead of accepting.
                                        showConsentDialog(context, condensed, main, showPurchase);
                                    }
                                })
                                .setCancelable(true);
                        // The new dialog replaces the one held in the static field, which was
                        // dismissed before this call.
                        dialog = alertBuilder.create();

                        // show
                        dialog.show();

                        // special rules for small screens
                        if (smallScreen) {
                            dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        }
                    } catch (Exception ignored) {
                    }
                } });
        } catch (Exception ignored) {
        }
    }

    /**
     * GDPR consent has been accepted.
     * @param main application UI.
     */
    private static void acceptConsent(Main main) {
        // Every acceptance path ends here, letting the main UI continue after consent.
        main.refreshAfterConsent();
    }

    /**
     * Purchase No Ads
     * @param main main application activity
     */
    private static void purchaseAdFree(Main main) {
        if (main.adManager.active) {
            // The item id must match the in-app product id used by the billing helper.
            main.billingHelper.buy("remove_ads"); // purchase remove_ads item
        } else {
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Country codes (ISO 3166-1 Alpha-2 and some aliases) for which the consent dialog is shown.
     */
    private enum EuCountry {
        /**
         * Codes are compared without case, so callers may pass either case; the list also includes
         * aliases and some non-EU countries, and any match shows the dialog.
         */
        AT, BE, BG, HR, CY, CZ, DK, EE, FI, FR, DE, GR, HU, IE, IT, LV, LT, LU, MT, NL, PL, PT, RO, SK, SI, ES, SE, GB,
        GF, PF, TF, EL, UK,
        ME, IS, NO, LI,
        AL, RS, TR, MK;

        /**
         * Runs a linear scan over the constants; null or unknown codes return false.
         */
        public static boolean isEuCountry(String cc) {
            for (EuCountry eu : EuCountry.values()) {
                if (eu.name().equalsIgnoreCase(cc))
                    return true;
            }
            return false;
        }
    }

    /**
     * Time zone names that are Eastern Europe
     */
    private enum EasternEuropeZone {
        Kaliningrad,
        Kiev,
        Minsk,
        Moscow,
        Samara,
        Simferopol,
        Uzhgorod,
        Volgograd,
        Zaporozhye;

        /**
         * Matching is by substring, so a full id such as "europe/kiev" matches Kiev.
         */
        public static boolean isEasternEuropeanZone(String timeZone) {
            timeZone = timeZone.toLowerCase();
            for (EasternEuropeZone eu : EasternEuropeZone.values()) {
                if (timeZone.contains(eu.name().toLowerCase()))
                    return true;
            }
            return false;
        }
    }
}
