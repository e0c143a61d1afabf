/*
 * Checks two home-screen rules under Robolectric. First, the home push list written by
 * FileCacheManager reads back in order until its cache file is more than thirty days old. Second,
 * SortAdapter orders city names by the initial of their spelling, with section lookups both ways
 * and names that don't start with a letter placed last. The push test finds the cache file by name
 * in the external cache directory and ages it by setting its modification time.
 */
package com.ralsazo.home;

import android.content.Context;

import com.ralsazo.adapter.SortAdapter;
import com.ralsazo.cache.FileCacheManager;
import com.ralsazo.entity.AppHomePush;
import com.ralsazo.entity.OubaArea;
import com.ralsazo.testutil.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {
	/**
	 * Milliseconds in a day, as a long so that 30 * DAY (2,592,000,000) doesn't overflow int.
	 */
	private static final long DAY = 86400000L;
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void pushCacheIsReadBackUntilThirtyDaysOld() throws Exception {
		// Nothing has been saved yet, so the read gives null.
		assertNull(FileCacheManager.readHomePush(context));
		FileCacheManager.saveHomePush(context, Arrays.asList(push(7L, "a.png"), push(9L, "b.png")));
		// The save may finish after saveHomePush returns, so the read is retried until both
		// entries are there.
		Backend.waitFor(() -> {
			List<AppHomePush> read = FileCacheManager.readHomePush(context);
			return read != null && read.size() == 2;
		});
		List<AppHomePush> read = FileCacheManager.readHomePush(context);
		assertEquals(9L, read.get(1).getPushId().longValue());
		assertEquals("a.png", read.get(0).getPushImage());

		File file = new File(context.getExternalCacheDir(), "homePushCache");
		// At 29 days 23 hours old the file is still inside the limit, so both entries come back.
		file.setLastModified(System.currentTimeMillis() - 30 * DAY - 3600000L);
		assertEquals(2, FileCacheManager.readHomePush(context).size());
		// Past thirty days the read gives null rather than the old entries.
		file.setLastModified(System.currentTimeMillis() - 31 * DAY);
		assertNull(FileCacheManager.readHomePush(context));
	}

	@Test
	public void citiesSortBySpellingWithSectionsAndOthersLast() {
		SortAdapter adapter = new SortAdapter(context,
				areas("武汉市", "北京市", "3号城", "深圳市", "广州市"));
		// The spelling initials are B, G, S and W, and the name starting with a digit goes to the
		// end.
		assertEquals(Arrays.asList("北京市", "广州市", "深圳市", "武汉市", "3号城"), names(adapter));
		assertEquals(1, adapter.getPositionForSection('G'));
		// A letter that no name starts with gives -1, and the digit-led name falls in section '#'.
		assertEquals(-1, adapter.getPositionForSection('A'));
		assertEquals('S', adapter.getSectionForPosition(2));
		assertEquals('#', adapter.getSectionForPosition(4));

		// updateDate replaces the whole list, and the new list is sorted the same way (H, N, Y),
		// so section Y starts at position 2.
		adapter.updateDate(areas("宜昌市", "杭州市", "宁波市"));
		assertEquals(Arrays.asList("杭州市", "宁波市", "宜昌市"), names(adapter));
		assertEquals(2, adapter.getPositionForSection('Y'));
	}

	private static AppHomePush push(long id, String image) {
		AppHomePush push = new AppHomePush();
		push.setPushId(id);
		push.setPushImage(image);
		return push;
	}

	private static List<OubaArea> areas(String... names) {
		List<OubaArea> list = new ArrayList<OubaArea>();
		for (String name : names) {
			// list.size() gives each area a distinct id 0, 1, 2 and so on, in the order given.
			list.add(new OubaArea(list.size(), name, (short) 2, 0, null));
		}
		return list;
	}

	private static List<String> names(SortAdapter adapter) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// getItem returns Object, so each row is cast back to OubaArea to read its name.
			list.add(((OubaArea) adapter.getItem(i)).getAreaName());
		}
		return list;
	}
}
