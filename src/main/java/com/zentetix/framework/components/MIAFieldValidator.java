/*
 * Validates text against a list of ValidatorModel rules. Each rule gives a VALIDATION_TYPE, the
 * text to check and an optional value such as a length, a character or a string. isValid checks
 * every rule and passes only when all of them pass.
 */
package com.zentetix.framework.components;

import com.zentetix.framework.ValidatorModel;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class MIAFieldValidator {

    public enum VALIDATION_TYPE {
        NOT_EMPTY,
        MIN_LENGTH,
        MAX_LENGTH,
        CONTAIN_CHAR,
        START_WITH_CHAR,
        END_WITH_CHAR,
        START_WITH_CHARSEQUENCE,
        END_WITH_CHARSEQUENCE,
        IS_NUMBER,
        IS_STRING,
        NOT_EQUAL
    }

    private ArrayList<ValidatorModel> validators = new ArrayList<>();

    public MIAFieldValidator(ArrayList<ValidatorModel> validators) {
        this.validators = validators;
    }

    /**
     * A null or empty rule list counts as valid. The &= operator keeps evaluating every rule even
     * after one fails.
     */
    public boolean isValid() {

        boolean result = true;
        if (validators != null && validators.size() != 0) {
            for (ValidatorModel validator : validators) {
                result &= isValidModel(validator);
            }
        }

        return result;
    }

    private boolean isValidModel(ValidatorModel validator) {

        boolean result = true;

        VALIDATION_TYPE type = validator.getType();
        String text = validator.getText();
        Object value = validator.getValue();

        switch (type) {
            case NOT_EMPTY:
                if (text == null || text.length()<=0) {
                    result = false;
                }
                break;

            case MIN_LENGTH:

                // The value must be an Integer because the cast unboxes it. The bound is
                // inclusive, so a minimum of 3 accepts "abc" and rejects "ab".
                if (text == null || value == null || text.length() < (int) value) {
                    result = false;
                }

                break;

            case MAX_LENGTH:

                if (text == null || value == null || text.length() > (int) value) {
                    result = false;
                }
                break;

            case START_WITH_CHAR:

                // The value must be a Character. Empty text fails before charAt could throw.
                if (text == null || value == null || text.length() == 0 || text.charAt(0) != (char) value) {
                    result = false;
                }

                break;

            case END_WITH_CHAR:

                if (text == null || value == null || text.length() == 0 || text.charAt(text.length()-1) != (char) value) {
                    result = false;
                }

                break;

            case START_WITH_CHARSEQUENCE:

                if (text == null || value == null || !text.startsWith((String) value)) {
                    result = false;
                }

                break;

            case END_WITH_CHARSEQUENCE:

                if (text == null || value == null || !text.endsWith((String) value)) {
                    result = false;
                }

                break;

            case IS_NUMBER:
                // In commons-lang3, null and empty text fail and only digits pass, so "-1" and
                // "1.5" are rejected.
                result = StringUtils.isNumeric(text);
                break;

            case IS_STRING:
                // Letters and digits both pass, so "abc123" is valid. Spaces, punctuation, null
                // and empty text fail.
                result = StringUtils.isAlphanumeric(text);
                break;

            case NOT_EQUAL:
                // Case is ignored, so "Admin" checked against "admin" fails. Two nulls also count
                // as equal.
                if (StringUtils.equalsIgnoreCase(text, (String) value)) {
                    result = false;
                }
                break;

            // Types without a case of their own land here and fail.
            default:
                result = false;

        }

        return result;
    }
}
