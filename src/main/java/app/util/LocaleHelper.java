/*
 * Works out the app's display Locale from the "language" preference and caches it per index until
 * the index changes or reset runs. Index 0 follows the application's current locale by searching
 * the language list resource; any other index takes that list entry directly. getInstance returns
 * null until initialize runs.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import qualeren.mobi.calcflat.CalcFlatApplication;

import java.util.Locale;

import mobi.qualeren.calculator.plus.R;

public class LocaleHelper {
    private static LocaleHelper instance;
    private Context context;
    private int lastLanguageIndex = -1;
    private Locale locale;
    private String languageTag;

    public LocaleHelper(Context applicationContext) {
        context = applicationContext;
    }

    public static LocaleHelper getInstance() {
        return instance;
    }

    public static void initialize(Context context) {
        if (instance == null) {
            instance = new LocaleHelper(context);
        }
    }

    public Locale getLocale() {
        try {
            int index = Integer.parseInt(PreferenceHelper.getInstance().getString("language", "0"));
            if (lastLanguageIndex != index) {
                String[] stringArray = context.getResources().getStringArray(R.array.entriesListLanguage);
                if (index == 0) {
                    Locale locale = CalcFlatApplication.currentLocale;
                    String language = locale.getLanguage();
                    String countryISO = null;
                    try {
                        // getISO3Country throws when the country has no three-letter code, which
                        // leaves countryISO null.
                        countryISO = locale.getISO3Country();
                    } catch (Exception e) {
                    }
                    // Pick the first listed language matching the system locale
                    boolean found = false;
                    // Starts at 1, skipping the entry that index 0 would select. Take a current
                    // locale of pt_BR and entries "pt-PT" then "pt-BR": the first has country PRT
                    // rather than BRA and is passed over, so "pt-BR" wins. An entry without a
                    // country, such as "pt", matches any country of its language.
                    for (int i = 1; i < stringArray.length; i++) {
                        String text = stringArray[i];
                        Locale candidate = toLocale(text, false);
                        String candidateLanguage = candidate.getLanguage();
                        String countryISO3 = null;
                        try {
                            countryISO3 = candidate.getISO3Country();
                        } catch (Exception e) {
                        }
                        if (candidateLanguage.equals(language)) {
                            if (TextUtils.isEmpty(countryISO3)) {
                                languageTag = text;
                                found = true;
                                break;
                            } else if (countryISO3.equals(countryISO)) {
                                languageTag = text;
                                found = true;
                                break;
                            }
                        }
                    }
                    if (!found) {
                        languageTag = stringArray[1];
                    }
                } else {
                    languageTag = stringArray[index];
                }
                if (TextUtils.isEmpty(languageTag)) {
                    languageTag = "en";
                }
                locale = toLocale(languageTag, false);
                // Recorded only once the lookup has succeeded, so a failed one is tried again.
                lastLanguageIndex = index;
            }
            return locale;
        } catch (Exception err) {
            // Any failure returns plain English and leaves the cached index and locale as they
            // were. Failures include a non-numeric preference, an index past the end of the list,
            // or PreferenceHelper not yet initialized.
            return new Locale("en");
        }
    }

    /**
     * A hyphenated tag becomes a language and country from its first two parts, so "zh-TW" gives
     * zh_TW. A bare tag gives a language-only locale, with one exception: with full false, "en"
     * takes the current locale's country when that locale is English and has a country, so a
     * current en_GB yields en_GB.
     */
    public Locale toLocale(String language, boolean full) {
        String[] components = language.contains("-") ? language.split("-") : null;
        if (components == null) {
            if (full) {
                return new Locale(language);
            } else {
                Locale currentLocaleDefault = CalcFlatApplication.currentLocale;

                if ("en".equals(language)
                        && "en".equals(currentLocaleDefault.getLanguage())
                        && !TextUtils.isEmpty(currentLocaleDefault.getCountry())) {
                    return new Locale(language, CalcFlatApplication.currentLocale.getCountry());
                } else {
                    return new Locale(language);
                }
            }

        } else {
            return new Locale(components[0], components[1]);
        }
    }

    /**
     * Forces the next getLocale call to recompute, even if the preference index is unchanged.
     */
    public void reset() {
        lastLanguageIndex = -1;
    }
}
