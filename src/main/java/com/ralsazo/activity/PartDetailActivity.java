/*
 * Shows one part-time job: onCreate GETs it by the partId extra, and show fills the layout and
 * keeps the job with its pay and place texts. Those feed row(), so the collect menu of
 * CollectDetailActivity does nothing until the job has loaded; find, insert and delete map the
 * user's collection onto the part methods of CollectDAO.
 */
package com.ralsazo.activity;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.ralsazo.entity.AppPartTime;
import com.ralsazo.fragment.PartCollectFragment;
import com.ralsazo.model.Json;
import com.ralsazo.model.PartCollection;
import com.ralsazo.stu.R;
import com.ralsazo.util.text.FormatUtils;

import org.json.JSONObject;

/**
 * One part-time job ("partId"), with collecting it.
 */
public class PartDetailActivity extends CollectDetailActivity<PartCollection> {

	private AppPartTime part;
	/**
	 * Built once in show and reused by row, so the collection entry carries the same pay and place
	 * text as this screen.
	 */
	private String payText, placeText;

	public PartDetailActivity() {
		// "Part" makes the collect URLs collect/addPart.action and collect/deletePart.action; the
		// broadcasts use PartCollectFragment's actions, with the job id under KEY_UPDATE_PID.
		super("partId", "Part", PartCollectFragment.ACTION_PART_COLLECT_INSERT,
				PartCollectFragment.ACTION_PART_COLLECT_DELETE, PartCollectFragment.KEY_UPDATE_PID);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_part_detail);
		setTitle(R.string.title_part_detail);
		get("http://api.example:8090/AppServer2/part/getPartTime.action", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Json json = parse(response);
				if (json != null) {
					// The answer's obj is turned back into JSON text and parsed as AppPartTime;
					// nothing is shown when parse returns null.
					show(JSON.parseObject(json.getObj().toString(), AppPartTime.class));
				}
			}
		});
	}

	private void show(AppPartTime p) {
		part = p;
		String[] payUnit = getResources().getStringArray(R.array.job_pay_unit);
		// getPayUnit indexes job_pay_unit; a unit of 1 appends the array's second entry after the
		// formatted pay.
		payText = getString(R.string.part_pay, String.valueOf(p.getPay())) + payUnit[p.getPayUnit()];
		// A missing district or class leaves that part empty, but the separating space stays.
		placeText = name(p.getOubaAreaByDisId()) + " " + (p.getAppPartClass() == null ? "" : p.getAppPartClass().getClass_());
		String time;
		// Time type 0 lists week days; any other type shows the end date instead.
		if (p.getTimeType() == 0) {
			// week day indexes separated by spaces, e.g. "0 2 4"
			String[] week = getResources().getStringArray(R.array.sort_week_array);
			StringBuilder sb = new StringBuilder();
			// Tokens "0 2 4" become entries 0, 2 and 4 of sort_week_array, joined with the pause
			// mark.
			for (String i : p.getTimeDescription().trim().split(" ")) {
				if (sb.length() > 0) {
					sb.append(getString(R.string.punctuation_pause));
				}
				// A token that isn't an int throws NumberFormatException.
				sb.append(week[Integer.parseInt(i)]);
			}
			time = sb.toString();
		} else {
			time = FormatUtils.dateFormat(p.getEndTime());
		}
		text(R.id.part_detail_name, p.getPartTimeName());
		text(R.id.part_detail_pay, payText);
		text(R.id.part_detail_pay_way, getString(R.string.detail_pay_way,
				getResources().getStringArray(R.array.job_pay_type_entries)[p.getPayWay()]));
		text(R.id.part_detail_time, getString(R.string.detail_time,
				getResources().getStringArray(R.array.job_time_type_entries)[p.getTimeType()], time));
		text(R.id.part_detail_num, getString(R.string.detail_num, String.valueOf(p.getPartNum())));
		text(R.id.part_detail_publisher, getString(R.string.detail_publisher, p.getPartPublisher()));
		text(R.id.part_detail_phone, getString(R.string.detail_phone, p.getPhone()));
		text(R.id.part_detail_area, getString(R.string.detail_area, name(p.getOubaAreaByCityId()),
				name(p.getOubaAreaByDisId()), p.getAddress()));
		text(R.id.part_detail_class, getString(R.string.detail_class,
				p.getAppPartClass() == null ? "" : p.getAppPartClass().getClass_()));
		text(R.id.part_detail_description, p.getJobDescription());
	}

	@Override
	PartCollection find(int uId) {
		return dao.queryPartById(uId, id);
	}

	@Override
	PartCollection row() {
		// Null until show has run, which makes collect() return without a request.
		return part == null ? null : new PartCollection(id, part.getPartTimeName(), payText, placeText, part.getPublishTime());
	}

	@Override
	void insert(int uId, PartCollection row) {
		dao.insertPart(uId, row);
	}

	@Override
	void delete(int uId) {
		// Uses the id from the intent, not the loaded job, so uncollecting works before the job
		// loads.
		dao.deletePart(uId, id);
	}
}
