package com.callalin.core.locale;

/** The locales the SDK names in code. */
public class NXLocale {

    public enum LOCALE {
        KO_KR("ko_KR");

        private final String localeCode;

        LOCALE(String localeCode) {
            this.localeCode = localeCode;
        }

        /** The code the SDK keeps a locale under, as "ko_KR". */
        public String getLocaleCode() {
            return localeCode;
        }
    }
}
