/*
 * Checks the round trip of the mapper's file, which is its name plus .tmp: a count line first,
 * then one customer number and ID per line. The rule gives each test a fresh temporary folder.
 */
package com.cyvolio.xlol.spt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CustomerIdMapTmpFileMapperTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void savesAMapAndLoadsItBack() throws Exception {
		String name = new File(folder.getRoot(), "map").getPath();
		Map<String, String> map = new HashMap<String, String>();
		map.put("1001", "alice");
		map.put("1002", "bob");
		new CustomerIdMapTmpFileMapper(name).save(map);

		List<String> lines = Files.readAllLines(new File(name + ".tmp").toPath());
		assertEquals("2", lines.get(0));
		// Compared as sets, because the lines follow the HashMap's iteration order, which is not
		// fixed.
		assertEquals(new HashSet<String>(Arrays.asList("1001,alice", "1002,bob")),
				new HashSet<String>(lines.subList(1, lines.size())));
		assertEquals(map, new CustomerIdMapTmpFileMapper(name).load());
	}

	@Test
	public void loadSkipsLinesWithoutTwoFieldsAndIgnoresExtraFields() throws Exception {
		String name = new File(folder.getRoot(), "map").getPath();
		// broken has one field. split drops the trailing empty string of "1002,", so it has one
		// field too. "1003,carol,x" keeps its first two fields.
		Files.write(new File(name + ".tmp").toPath(), Arrays.asList("4", "1001,alice", "broken", "1002,", "1003,carol,x"));

		Map<String, String> expected = new HashMap<String, String>();
		expected.put("1001", "alice");
		expected.put("1003", "carol");
		assertEquals(expected, new CustomerIdMapTmpFileMapper(name).load());
	}

	@Test
	public void missingFileLoadsNullAndEmptyMapLeavesTheFileAlone() throws Exception {
		String name = new File(folder.getRoot(), "map").getPath();
		CustomerIdMapTmpFileMapper mapper = new CustomerIdMapTmpFileMapper(name);
		assertNull(mapper.load());

		mapper.save(Collections.singletonMap("1001", "alice"));
		mapper.save(new HashMap<String, String>());
		assertEquals(Collections.singletonMap("1001", "alice"), mapper.load());
	}
}
