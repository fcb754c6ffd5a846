package com.zentetix.framework.components;

import java.util.HashMap;

/**
 * Gson model of one entry of "bindings": the layout template a row is inflated from and the
 * descriptors that write row fields into the views tagged with their target.
 */
public class BinderModel {

	private String name;
	private String template;
	private Descriptor[] descriptor;

	public BinderModel() {
	}

	public String getName() {
		return name;
	}

	public String getTemplate() {
		return template;
	}

	public Descriptor[] getDescriptor() {
		return descriptor;
	}

	/**
	 * type: string, number, date, image or image_cdn; field: row key; target: view tag;
	 * format: date pattern; args: "default", "placeholder".
	 */
	public static class Descriptor {

		private String type;
		private String field;
		private String target;
		private String format;
		private HashMap<String, Object> args;

		public Descriptor() {
		}

		public String getType() {
			return type;
		}

		public String getField() {
			return field;
		}

		public String getTarget() {
			return target;
		}

		public String getFormat() {
			return format;
		}

		public HashMap<String, Object> getArgs() {
			return args;
		}
	}
}
