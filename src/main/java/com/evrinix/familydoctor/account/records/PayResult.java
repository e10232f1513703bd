/*
 * Splits the raw pay result on semicolons and keeps the braced values of resultStatus and result;
 * each stays null when its part is absent.
 */
package com.evrinix.familydoctor.account.records;

/**
 * Parses the Alipay PayTask string "resultStatus={9000};memo={...};result={...}"; memo is not kept.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            // resultStatus is tested first because it also begins with "result"; in the other
            // order, both parts would fill result.
            if (part.startsWith("resultStatus")) {
                resultStatus = getValue(part, "resultStatus");
            } else if (part.startsWith("result")) {
                result = getValue(part, "result");
            }
        }
    }

    /**
     * The text between "key={" and the last "}".
     */
    private String getValue(String content, String key) {
        String prefix = key + "={";
        int end = content.lastIndexOf("}");
        // For "resultStatus={9000}" the prefix length is 14 and the last brace is at index 18,
        // which gives "9000"; a part with no closing brace gives "".
        return end >= prefix.length() ? content.substring(prefix.length(), end) : "";
    }

    /** "9000" = paid. */
    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
