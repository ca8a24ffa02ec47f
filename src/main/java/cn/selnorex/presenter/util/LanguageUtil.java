/*
 * Maps the phone's language code to its index in a fixed twelve-entry table; for example, ja gives
 * 7. Only the language part is compared, so every Chinese region gives 1, and any language not
 * listed falls back to ENGLISH (0).
 */
package cn.selnorex.presenter.util;

import java.util.Locale;

/**
 * 手机语言 → 手表语言代码
 */
public class LanguageUtil {
    public static final int ENGLISH = 0;
    public static final int CHINESE = 1;
    private static final String[] LANGUAGES = {"en", "zh", "de", "fr", "es", "it", "pt", "ja", "ru", "nl", "ko", "pl"};

    public static int getLanguage() {
        String language = Locale.getDefault().getLanguage();
        for (int i = 0; i < LANGUAGES.length; i++) {
            if (LANGUAGES[i].equals(language)) return i;
        }
        return ENGLISH;
    }
}
