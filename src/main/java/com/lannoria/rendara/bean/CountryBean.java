/*
 * Holds the country-code list reply: each entry pairs a code with two names and a sort key, and
 * prints itself through toString as one line.
 */
package com.lannoria.rendara.bean;

import java.util.List;

/**
 * Reply of the country-code list.
 */
public class CountryBean {
    private String returnCode;
    private List<MesssageBodyBean> messsageBody;

    public String getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public List<MesssageBodyBean> getMesssageBody() {
        return messsageBody;
    }

    public void setMesssageBody(List<MesssageBodyBean> messsageBody) {
        this.messsageBody = messsageBody;
    }

    public static class MesssageBodyBean {
        /**
         * The code is stored without a plus sign; toString adds it.
         */
        private String codeKey;
        private String codeChValue;
        private String codeEnValue;
        /**
         * Used as the first part of the toString line; nothing here keeps it in step with the
         * names.
         */
        private String sortLetters;

        public String getCodeKey() {
            return codeKey;
        }

        public void setCodeKey(String codeKey) {
            this.codeKey = codeKey;
        }

        public String getCodeChValue() {
            return codeChValue;
        }

        public void setCodeChValue(String codeChValue) {
            this.codeChValue = codeChValue;
        }

        public String getCodeEnValue() {
            return codeEnValue;
        }

        public void setCodeEnValue(String codeEnValue) {
            this.codeEnValue = codeEnValue;
        }

        public String getSortLetters() {
            return sortLetters;
        }

        public void setSortLetters(String sortLetters) {
            this.sortLetters = sortLetters;
        }

        @Override
        public String toString() {
            // For sortLetters "C", codeEnValue "Canada" and codeKey "1" this gives "C Canada +1";
            // unset fields print as "null", and codeChValue never appears.
            return sortLetters + " " + codeEnValue + " +" + codeKey;
        }
    }
}
