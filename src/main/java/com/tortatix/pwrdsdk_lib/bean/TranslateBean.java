/*
 * Mirrors a three-level response: TranslateBean holds Data, Data holds a list of Translation, and
 * each Translation holds one text; toString at each level nests the next.
 */
package com.tortatix.pwrdsdk_lib.bean;

import java.util.List;

/**
 * Google 翻译接口的返回结果
 */
public class TranslateBean {
    /**
     * Null when absent, so reaching a text needs null checks at getData, at getTranslations and on
     * the list itself.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    @Override
    public String toString() {
        return "TranslateBean{data=" + data + '}';
    }

    public static class Data {
        private List<Translation> translations;

        public List<Translation> getTranslations() {
            return translations;
        }

        @Override
        public String toString() {
            return "Data{translations=" + translations + '}';
        }
    }

    public static class Translation {
        private String translatedText;

        public String getTranslatedText() {
            return translatedText;
        }

        @Override
        public String toString() {
            return "Translation{translatedText='" + translatedText + "'}";
        }
    }
}
