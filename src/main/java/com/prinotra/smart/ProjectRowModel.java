/*
 * Holds the fixed data for one grid tile, built from a "group/name" string. The sticky-grid
 * adapter groups tiles by groupName and draws projectName with image above it.
 */
package com.prinotra.smart;

/**
 * One tile of the home grid: a project under its group, or a blank placeholder that keeps a
 * group's header in the grid.
 */
public class ProjectRowModel {
	public final int image;
	public final String groupName;
	public final String projectName;
	public final String exampleName;
	/** False for a placeholder, which shows nothing and takes no taps. */
	public final boolean enabled;

	public ProjectRowModel(int image, String groupAndName, boolean custom, boolean enabled) {
		this(image, groupAndName, null, custom, enabled);
	}

	/**
	 * @param groupAndName "group/name"
	 * @param exampleName the folder of an example under SYSTEM_DIR, null for any other tile
	 * @param custom true for a user's project; this screen does not tell them apart by it
	 */
	public ProjectRowModel(int image, String groupAndName, String exampleName, boolean custom, boolean enabled) {
		// Splits at the first slash: "Custom/a/b" gives group "Custom" and name "a/b". With no
		// slash, indexOf is -1 and substring(0, -1) throws StringIndexOutOfBoundsException.
		int slash = groupAndName.indexOf('/');
		this.image = image;
		this.groupName = groupAndName.substring(0, slash);
		this.projectName = groupAndName.substring(slash + 1);
		this.exampleName = exampleName;
		this.enabled = enabled;
	}
}
