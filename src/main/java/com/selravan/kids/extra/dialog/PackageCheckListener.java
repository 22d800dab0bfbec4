package com.selravan.kids.extra.dialog;

/**
 * Told which app's package the user chose.
 */
public interface PackageCheckListener {
	void onPackageChecked(String packageName);
}
