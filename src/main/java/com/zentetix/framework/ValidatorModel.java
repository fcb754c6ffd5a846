package com.zentetix.framework;

import com.zentetix.framework.components.MIAFieldValidator;

/**
 * One check of MIAFieldValidator: the validation type, the value it compares against (length,
 * char, sequence or placeholder) and the text of the field being checked.
 */
public class ValidatorModel {

	private MIAFieldValidator.VALIDATION_TYPE type;
	private Object value;
	private String text;

	public ValidatorModel(MIAFieldValidator.VALIDATION_TYPE type, Object value, String text) {
		this.type = type;
		this.value = value;
		this.text = text;
	}

	public MIAFieldValidator.VALIDATION_TYPE getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}

	public String getText() {
		return text;
	}
}
