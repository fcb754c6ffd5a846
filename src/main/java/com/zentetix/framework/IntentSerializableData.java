package com.zentetix.framework;

import java.io.Serializable;

/**
 * Serializable holder of data passed with an intent.
 */
public class IntentSerializableData implements Serializable {
	private static final long serialVersionUID = 1L;
}
