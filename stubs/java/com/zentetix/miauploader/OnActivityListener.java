// Stand-in for OnActivityListener of the maker's own upload library com.zentetix.miauploader:
// the host activity forwards its onActivityResult to it.
package com.zentetix.miauploader;

import android.content.Intent;

public interface OnActivityListener {
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
