package ai.utils.eigens;

import java.io.File;

/**
 * A graph kept as a key map in a file.
 */
public class MapGraph {

	/* the keyword map file: system property ai.keywords.map, by default keywords.map in the temp directory */
	public static final String MAP_FILE_KEYWD = System.getProperty("ai.keywords.map",
			new File(System.getProperty("java.io.tmpdir"), "keywords.map").getPath());
}
