/*
 * Reads the areas and classes loaded from the shipped database script, through the LevelDAO
 * subclasses. walk() descends any DAO from the top level (parent 0), always taking the first entry
 * of a level and following its id until a level comes back empty. The other tests check the
 * application's default city and its districts, substring search restricted to one depth, and
 * lookup by Baidu city code.
 */
package com.ralsazo.db;

import static org.junit.Assert.*;

import android.content.Context;

import com.ralsazo.entity.OubaArea;
import com.ralsazo.stu.StuApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Areas and classes from the shipped script, read level by level. */
@RunWith(RobolectricTestRunner.class)
public class LevelDAOTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** As ChooseListActivity walks a DAO given by class: first entry of each level down to an empty one. */
	private List<String> walk(Class<? extends LevelDAO> clazz) throws Exception {
		// The DAO is created by reflection through its Context constructor, so each class passed
		// in must have one.
		@SuppressWarnings("unchecked")
		LevelDAO<Object> dao = clazz.getConstructor(Context.class).newInstance(context);
		List<String> path = new ArrayList<String>();
		// Parent id 0 selects the top level; each later level is queried by the id of the first
		// entry above it.
		List<Object> level = dao.queryByParent(0);
		while (!level.isEmpty()) {
			path.add(dao.parseShowArray(level)[0]);
			level = dao.queryByParent(dao.idOf(level.get(0)));
		}
		return path;
	}

	@Test
	public void levelsOfAreasAndClasses() throws Exception {
		// Areas go three levels deep; the same name appears at both the province and the city
		// level.
		assertEquals(Arrays.asList("北京市", "北京市", "海淀区"), walk(AreaDAO.class));
		assertEquals(Arrays.asList("传单派发"), walk(PartClassDAO.class));
		assertEquals(Arrays.asList("数码", "手机"), walk(SecondClassDAO.class));
		assertEquals("电脑", new SecondClassDAO(context).queryById(12).getClass_());
	}

	@Test
	public void defaultCityAndItsDistricts() {
		// With no city chosen yet, the application reports area 260 at depth 2.
		OubaArea city = ((StuApplication) context).getCity();
		assertEquals(260, city.getAreaId().intValue());
		assertEquals(2, city.getAreaDeep().shortValue());
		List<OubaArea> districts = new AreaDAO(context).queryByParent(260);
		districts.add(0, city);
		// The city is put in front of its four districts; the list prints the entries' names.
		assertEquals("[广州市, 天河区, 海珠区, 越秀区, 番禺区]", districts.toString());
	}

	@Test
	public void citySearchAndBaiduCode() {
		AreaDAO dao = new AreaDAO(context);
		assertEquals(7, dao.queryByDeep(2).size());
		// Search matches the key anywhere in the name, but only at the given depth: "海" finds
		// three districts at depth 3 and no city at depth 2.
		assertEquals("[广州市, 杭州市]", dao.queryByKey("州", 2).toString());
		assertEquals("[海淀区, 海珠区, 海曙区]", dao.queryByKey("海", 3).toString());
		assertTrue(dao.queryByKey("海", 2).isEmpty());
		assertEquals("[武汉市]", dao.queryByKey("武", 2).toString());
		// Baidu code "340" maps to area 270; an unknown code returns null instead of throwing.
		assertEquals(270, dao.queryByBDCode("340").getAreaId().intValue());
		assertNull(dao.queryByBDCode("999"));
	}
}
