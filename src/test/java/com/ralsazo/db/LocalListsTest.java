/*
 * Checks the local tables that the list screens page through: the user's collections in CollectDAO
 * and the publish history in PublishHistoryDAO. Rows are kept per user id and are paged by (page,
 * size), counting pages from 1 and listing the newest first. Syncing with replacePart or
 * insertPart fills the tables, and single inserts, updates and deletes then change them. ids()
 * reduces a result to its ids so a page can be compared with a plain list.
 */
package com.ralsazo.db;

import static org.junit.Assert.*;

import android.content.Context;

import com.ralsazo.entity.AppPartTime;
import com.ralsazo.entity.AppSecondHand;
import com.ralsazo.entity.OubaArea;
import com.ralsazo.model.PartCollection;
import com.ralsazo.model.SecondCollection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** Collections and publish history as the list screens page, sync and change them. */
@RunWith(RobolectricTestRunner.class)
public class LocalListsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Reads the id of part-time collections, published part-time jobs and, for every other
	 * element, second-hand collections; any other type fails the cast.
	 */
	private static List<Integer> ids(List<?> list) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Object o : list)
			ids.add(o instanceof PartCollection ? ((PartCollection) o).getId()
					: o instanceof AppPartTime ? ((AppPartTime) o).getPartTimeId() : ((SecondCollection) o).getId());
		return ids;
	}

	/**
	 * The date is id seconds after the epoch, so a higher id is a newer collection.
	 */
	private static PartCollection part(int id) {
		return new PartCollection(id, "兼职" + id, "100元/天", "天河区 家教", new Date(id * 1000L));
	}

	@Test
	public void collectionsPageSyncAndChange() {
		CollectDAO dao = new CollectDAO(context);
		// sync: the server lists the latest collected first
		List<PartCollection> server = new ArrayList<PartCollection>();
		for (int id = 12; id >= 1; id--)
			server.add(part(id));
		// Twelve rows for user 7 and one for user 8; the pages below show that user 8's row never
		// appears in user 7's lists.
		dao.replacePart(7, server);
		dao.replacePart(8, Arrays.asList(part(99)));
		assertEquals(Arrays.asList(12, 11, 10), ids(dao.queryPart(7, 1, 3)));
		// Page 2 of size 10 covers rows 11 and 12, the two oldest ids.
		assertEquals(Arrays.asList(2, 1), ids(dao.queryPart(7, 2, 10)));
		// collecting puts the item on top; uncollecting removes only that user's row
		assertTrue(dao.insertPart(7, part(99)));
		assertEquals(99, dao.queryPart(7, 1, 10).get(0).getId());
		assertEquals("天河区 家教", dao.queryPartById(7, 5).getPlace());
		assertTrue(dao.deletePart(7, 99));
		assertNull(dao.queryPartById(7, 99));
		// Deletion is by user and id, so user 8's collection of the same item survives.
		assertNotNull(dao.queryPartById(8, 99));
		// second-hand rows are kept apart from part-time rows
		dao.insertSecond(7, new SecondCollection(5, "自行车", "200", "洪山区", null));
		assertEquals(Arrays.asList(5), ids(dao.querySecond(7, 1, 10)));
		assertEquals("200", dao.querySecondById(7, 5).getPrice());
		// The second-hand insert did not add to the part-time list, which is back to 12 after 99
		// was removed.
		assertEquals(12, dao.queryPart(7, 1, 20).size());
		assertTrue(dao.deleteSecond(7, 5));
		// A second delete finds no row and returns false.
		assertFalse(dao.deleteSecond(7, 5));
	}

	@Test
	public void historyPagesNewestFirstAndKeepsEntity() {
		PublishHistoryDAO dao = new PublishHistoryDAO(context);
		List<AppPartTime> data = new ArrayList<AppPartTime>();
		for (int id = 1; id <= 12; id++) {
			AppPartTime part = new AppPartTime();
			part.setPartTimeId(id);
			part.setPartTimeName("兼职" + id);
			// Publish times are id minutes after the epoch, so id 12 is the newest.
			part.setPublishTime(new Timestamp(id * 60000L));
			part.setTimeType((short) 1);
			part.setOubaAreaByCityId(new OubaArea(260, "广州市", (short) 2, 250, "257"));
			data.add(part);
		}
		// insertPart returns the number of rows stored: all 12.
		assertEquals(12, dao.insertPart(3, data));
		assertEquals(Arrays.asList(12, 11, 10), ids(dao.queryPart(3, 1, 3)));
		assertEquals(Arrays.asList(2, 1), ids(dao.queryPart(3, 2, 10)));
		assertTrue(dao.queryPart(4, 1, 10).isEmpty());

		// Page 3 of size 3 is rows 7 to 9, ids 6, 5 and 4; get(1) is id 5, whose time, type and
		// city are read back from the stored entity.
		AppPartTime read = dao.queryPart(3, 3, 3).get(1);
		assertEquals(new Timestamp(5 * 60000L), read.getPublishTime());
		assertEquals(1, read.getTimeType().shortValue());
		assertEquals("广州市", read.getOubaAreaByCityId().getAreaName());
		read.setPartTimeName("改过");
		assertTrue(dao.updatePart(read));
		assertEquals("改过", dao.queryPart(3, 3, 3).get(1).getPartTimeName());

		// deletePart takes only the part id; afterwards page 3 shifts to 6, 4, 3.
		assertTrue(dao.deletePart(5));
		assertEquals(Arrays.asList(6, 4, 3), ids(dao.queryPart(3, 3, 3)));
		dao.deletePartAll();
		assertTrue(dao.queryPart(3, 1, 10).isEmpty());
	}

	@Test
	public void publishedSecondHandWithoutTimeComesFirst() {
		PublishHistoryDAO dao = new PublishHistoryDAO(context);
		AppSecondHand old = new AppSecondHand();
		old.setSecondHandId(1);
		old.setPublishTime(new Timestamp(1000L));
		AppSecondHand fresh = new AppSecondHand();
		fresh.setSecondHandId(2);
		fresh.setSecondHandName("手机");
		// The list insert returns a count; the single-item insert is used for the newer item.
		assertEquals(1, dao.insertSecond(9, Arrays.asList(old)));
		dao.insertSecond(9, fresh);
		List<AppSecondHand> list = dao.querySecond(9, 1, 10);
		assertEquals(2, list.get(0).getSecondHandId().intValue());
		assertEquals("手机", list.get(0).getSecondHandName());
		assertTrue(dao.deleteSecond(1));
		dao.deleteSecondAll();
		assertTrue(dao.querySecond(9, 1, 10).isEmpty());
	}
}
