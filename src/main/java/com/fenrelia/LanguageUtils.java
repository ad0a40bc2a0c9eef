package com.fenrelia;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

/**
 * Chinese script conversion, handed on to opencc4j.
 */
public class LanguageUtils {
    private static final LanguageUtils instance = new LanguageUtils();

    public static LanguageUtils getInstance() {
        return instance;
    }

    /** Simplified to Traditional Chinese. */
    public String s2t(String text) {
        return ZhConverterUtil.toTraditional(text);
    }
}
