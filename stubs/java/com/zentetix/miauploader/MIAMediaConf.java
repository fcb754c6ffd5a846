// Stand-in for MIAMediaConf of the maker's own upload library com.zentetix.miauploader (not in
// this repository): where a picked photo is uploaded and the form fields sent with it.
package com.zentetix.miauploader;

import java.util.Hashtable;

public class MIAMediaConf {

	private final String url;
	private final Hashtable<String, String> params;

	public MIAMediaConf(String url, Hashtable<String, String> params) {
		this.url = url;
		this.params = params;
	}

	public String getUrl() {
		return url;
	}

	public Hashtable<String, String> getParams() {
		return params;
	}
}
