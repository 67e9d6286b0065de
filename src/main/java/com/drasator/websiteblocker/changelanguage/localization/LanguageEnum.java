/*
 * Pairs each offered language's display name with its code. A stored dialog position maps back to
 * a constant by index.
 */
package com.drasator.websiteblocker.changelanguage.localization;

/**
 * Languages offered by the settings language dialog, in dialog order. Position 0 follows the
 * device language, so its code is never read.
 */
public enum LanguageEnum {
    DEFAULT("Default (device language)", ""),
    ENGLISH("English", "en"),
    SPANISH("Spanish", "es"),
    FRENCH("French", "fr"),
    GERMAN("German", "de"),
    PORTUGUESE("Portuguese", "pt"),
    HINDI("Hindi", "hi");

    /**
     * values() builds a new array on every call, so the copy is made once and shared.
     */
    public static final LanguageEnum[] ENUM_VALUES = values();

    public final String LANGUAGE_NAME;
    public final String LANGUAGE_CODE;

    LanguageEnum(String languageName, String languageCode) {
        LANGUAGE_NAME = languageName;
        LANGUAGE_CODE = languageCode;
    }
}
