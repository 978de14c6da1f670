/*
 * Shows step, calorie and sleep statistics for the current watch as two line charts and one column
 * chart, switchable between day, week, month and year. initData sends a single request tagged
 * "getHealthyData"; its response fills twelve per-period int arrays and matching max, min, total
 * and average fields, then draws the day view. Later segment changes in onCheckedChanged redraw
 * from those same fields without another request, so the fields act as a cache shared by the
 * response handler and the switch handler. onStop cancels the request by its tag.
 */
package com.qualazo.activities.systemsettings;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qualazo.App;
import com.qualazo.R;
import com.qualazo.api.ApiRequest;
import com.qualazo.base.BaseActivity;
import com.qualazo.datamodel.watch.BabyList;
import com.qualazo.widget.SegmentedRadioGroup;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.LineChartView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The same instance is registered both as the back button's click listener and as the segment
 * group's change listener in initView.
 */
public class HealthManagementActivity extends BaseActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {
	private ImageView titleLeftIV;
	private TextView titleNameTV;
	private SegmentedRadioGroup radioGroup;
	private LineChartView chartWalking, chartCalories;
	private ColumnChartView chartSleep;
	private TextView tv_total_steps, tv_avg_steps, tv_steps_type, tv_steps_head,
			tv_steps_middle, tv_steps_end, tv_max_steps, tv_min_steps,
			tv_total_calories, tv_avg_calories, tv_calories_type,
			tv_calories_head, tv_calories_middle, tv_calories_end,
			tv_max_calories, tv_min_calories, tv_total_sleep, tv_avg_sleep,
			tv_sleep_type, tv_sleep_head, tv_sleep_middle, tv_sleep_end,
			tv_max_sleep, tv_min_sleep;
	/**
	 * Per-period buckets: 24 slots for a day, 7 for a week, 31 for a month and 12 for a year. The
	 * response loop writes entry i of the server's data array into slot i. Slots that the array
	 * does not reach keep their earlier value, which is zero before the first response.
	 */
	int[] stepsDay = new int[24];
	int[] stepsWeek = new int[7];
	int[] stepsMonth = new int[31];
	int[] stepsYear = new int[12];
	int[] caloriesDay = new int[24];
	int[] caloriesWeek = new int[7];
	int[] caloriesMonth = new int[31];
	int[] caloriesYear = new int[12];
	int[] sleepDay = new int[24];
	int[] sleepWeek = new int[7];
	int[] sleepMonth = new int[31];
	int[] sleepYear = new int[12];
	/**
	 * Summary values for each metric and period. They are read from the server as sent, not
	 * computed from the arrays. All stay zero until a response parses, so switching segments
	 * before then shows zeros.
	 */
	int maxStepsDay = 0;
	int maxStepsWeek = 0;
	int maxStepsMonth = 0;
	int maxStepsYear = 0;
	int minStepsDay = 0;
	int minStepsWeek = 0;
	int minStepsMonth = 0;
	int minStepsYear = 0;
	int totalStepsDay = 0;
	int totalStepsWeek = 0;
	int totalStepsMonth = 0;
	int totalStepsYear = 0;
	int avgStepsDay = 0;
	int avgStepsWeek = 0;
	int avgStepsMonth = 0;
	int avgStepsYear = 0;
	int maxCaloriesDay = 0;
	int maxCaloriesWeek = 0;
	int maxCaloriesMonth = 0;
	int maxCaloriesYear = 0;
	int minCaloriesDay = 0;
	int minCaloriesWeek = 0;
	int minCaloriesMonth = 0;
	int minCaloriesYear = 0;
	int totalCaloriesDay = 0;
	int totalCaloriesWeek = 0;
	int totalCaloriesMonth = 0;
	int totalCaloriesYear = 0;
	int avgCaloriesDay = 0;
	int avgCaloriesWeek = 0;
	int avgCaloriesMonth = 0;
	int avgCaloriesYear = 0;
	int maxSleepDay = 0;
	int maxSleepWeek = 0;
	int maxSleepMonth = 0;
	int maxSleepYear = 0;
	int minSleepDay = 0;
	int minSleepWeek = 0;
	int minSleepMonth = 0;
	int minSleepYear = 0;
	int totalSleepDay = 0;
	int totalSleepWeek = 0;
	int totalSleepMonth = 0;
	int totalSleepYear = 0;
	int avgSleepDay = 0;
	int avgSleepWeek = 0;
	int avgSleepMonth = 0;
	int avgSleepYear = 0;

	@Override
	public int getLayoutId() {
		return R.layout.activity_health_management;
	}

	@Override
	public void initView() {
		titleLeftIV = (ImageView) findViewById(R.id.back);
		titleLeftIV.setOnClickListener(this);
		// Period switching runs through onCheckedChanged on this group.
		radioGroup = (SegmentedRadioGroup) findViewById(R.id.segment_group);
		radioGroup.setOnCheckedChangeListener(this);
		chartWalking = (LineChartView) findViewById(R.id.chart_walking);
		chartCalories = (LineChartView) findViewById(R.id.chart_calories);
		chartSleep = (ColumnChartView) findViewById(R.id.chart_sleep);
		tv_total_steps = (TextView) findViewById(R.id.tv_total_steps);
		tv_avg_steps = (TextView) findViewById(R.id.tv_avg_steps);
		tv_steps_type = (TextView) findViewById(R.id.tv_steps_type);
		tv_steps_head = (TextView) findViewById(R.id.tv_steps_head);
		tv_steps_middle = (TextView) findViewById(R.id.tv_steps_middle);
		tv_steps_end = (TextView) findViewById(R.id.tv_steps_end);
		tv_max_steps = (TextView) findViewById(R.id.tv_max_steps);
		tv_min_steps = (TextView) findViewById(R.id.tv_min_steps);
		tv_total_calories = (TextView) findViewById(R.id.tv_total_calories);
		tv_avg_calories = (TextView) findViewById(R.id.tv_avg_calories);
		tv_calories_type = (TextView) findViewById(R.id.tv_calories_type);
		tv_calories_head = (TextView) findViewById(R.id.tv_calories_head);
		tv_calories_middle = (TextView) findViewById(R.id.tv_calories_middle);
		tv_calories_end = (TextView) findViewById(R.id.tv_calories_end);
		tv_max_calories = (TextView) findViewById(R.id.tv_max_calories);
		tv_min_calories = (TextView) findViewById(R.id.tv_min_calories);
		tv_total_sleep = (TextView) findViewById(R.id.tv_total_sleep);
		tv_avg_sleep = (TextView) findViewById(R.id.tv_avg_sleep);
		tv_sleep_type = (TextView) findViewById(R.id.tv_sleep_type);
		tv_sleep_head = (TextView) findViewById(R.id.tv_sleep_head);
		tv_sleep_middle = (TextView) findViewById(R.id.tv_sleep_middle);
		tv_sleep_end = (TextView) findViewById(R.id.tv_sleep_end);
		tv_max_sleep = (TextView) findViewById(R.id.tv_max_sleep);
		tv_min_sleep = (TextView) findViewById(R.id.tv_min_sleep);
		// With automatic viewport calculation off, the two line charts keep the fixed viewport
		// that generateStepsData and generateCaloriesData set, instead of fitting it to the data.
		// The sleep column chart is left to size itself.
		chartWalking.setViewportCalculationEnabled(false);
		chartCalories.setViewportCalculationEnabled(false);
	}

	@Override
	public void initData() {
		// Shown before the request and dismissed in both the success and the error listener, so
		// every outcome closes it.
		progressDialog.show();
		BabyList babyList = App.currentWatch;
		// The IMEI of the currently selected watch decides whose health data the server returns.
		String imei = babyList.getImei();
		// The tag passed as the last argument is the string onStop cancels by. Changing one
		// without the other leaves this request uncancelled.
		App.addRequest(
				ApiRequest.getHealthyData(imei,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								// Dismissed before parsing, so the dialog closes even if the JSON
								// below fails.
								progressDialog.dismiss();
								JSONObject obj;
								// Each period object uses the same keys, so the four blocks follow
								// one pattern: summary ints first, then the "data" array copied
								// into that period's three arrays.
								try {
									obj = new JSONObject(response);
									JSONObject data_day = obj
											.getJSONObject("data_day");
									maxStepsDay = data_day.getInt("max_steps");
									minStepsDay = data_day.getInt("min_steps");
									maxCaloriesDay = data_day
											.getInt("max_calories");
									minCaloriesDay = data_day
											.getInt("min_calories");
									maxSleepDay = data_day.getInt("max_sleep");
									minSleepDay = data_day.getInt("min_sleep");
									totalStepsDay = data_day
											.getInt("total_steps");
									totalCaloriesDay = data_day
											.getInt("total_calories");
									totalSleepDay = data_day.getInt("avg_sleep");
									avgStepsDay = data_day.getInt("avg_steps");
									avgCaloriesDay = data_day
											.getInt("avg_calories");
									avgSleepDay = data_day.getInt("avg_sleep");
									JSONArray data_day_array = data_day
											.getJSONArray("data");
									// Index i of the JSON array maps straight to slot i. For
									// example, the fifth entry (i = 4) fills stepsDay[4],
									// caloriesDay[4] and sleepDay[4].
									for (int i = 0; i < data_day_array.length(); i++) {
										stepsDay[i] = data_day_array
												.getJSONObject(i).getInt(
														"steps");
										caloriesDay[i] = data_day_array
												.getJSONObject(i).getInt(
														"calories");
										sleepDay[i] = data_day_array
												.getJSONObject(i).getInt(
														"sleep");
									}

									// Week block: same keys as the day block, filling the 7 week
									// slots.
									JSONObject data_week = obj
											.getJSONObject("data_week");
									maxStepsWeek = data_week.getInt("max_steps");
									minStepsWeek = data_week.getInt("min_steps");
									maxCaloriesWeek = data_week
											.getInt("max_calories");
									minCaloriesWeek = data_week
											.getInt("min_calories");
									maxSleepWeek = data_week.getInt("max_sleep");
									minSleepWeek = data_week.getInt("min_sleep");
									totalStepsWeek = data_week
											.getInt("total_steps");
									totalCaloriesWeek = data_week
											.getInt("total_calories");
									totalSleepWeek = data_week
											.getInt("avg_sleep");
									avgStepsWeek = data_week.getInt("avg_steps");
									avgCaloriesWeek = data_week
											.getInt("avg_calories");
									avgSleepWeek = data_week.getInt("avg_sleep");
									JSONArray data_week_array = data_week
											.getJSONArray("data");
									for (int i = 0; i < data_week_array.length(); i++) {
										stepsWeek[i] = data_week_array
												.getJSONObject(i).getInt(
														"steps");
										caloriesWeek[i] = data_week_array
												.getJSONObject(i).getInt(
														"calories");
										sleepWeek[i] = data_week_array
												.getJSONObject(i).getInt(
														"sleep");
									}

									// Month block: same pattern, filling up to the 31 month slots.
									JSONObject data_month = obj
											.getJSONObject("data_month");
									maxStepsMonth = data_month
											.getInt("max_steps");
									minStepsMonth = data_month
											.getInt("min_steps");
									maxCaloriesMonth = data_month
											.getInt("max_calories");
									minCaloriesMonth = data_month
											.getInt("min_calories");
									maxSleepMonth = data_month
											.getInt("max_sleep");
									minSleepMonth = data_month
											.getInt("min_sleep");
									totalStepsMonth = data_month
											.getInt("total_steps");
									totalCaloriesMonth = data_month
											.getInt("total_calories");
									totalSleepMonth = data_month
											.getInt("avg_sleep");
									avgStepsMonth = data_month
											.getInt("avg_steps");
									avgCaloriesMonth = data_month
											.getInt("avg_calories");
									avgSleepMonth = data_month
											.getInt("avg_sleep");
									JSONArray data_month_array = data_month
											.getJSONArray("data");
									for (int i = 0; i < data_month_array
											.length(); i++) {
										stepsMonth[i] = data_month_array
												.getJSONObject(i).getInt(
														"steps");
										caloriesMonth[i] = data_month_array
												.getJSONObject(i).getInt(
														"calories");
										sleepMonth[i] = data_month_array
												.getJSONObject(i).getInt(
														"sleep");
									}

									// Year block: same pattern, filling the 12 year slots.
									JSONObject data_year = obj
											.getJSONObject("data_year");
									maxStepsYear = data_year
											.getInt("max_steps");
									minStepsYear = data_year
											.getInt("min_steps");
									maxCaloriesYear = data_year
											.getInt("max_calories");
									minCaloriesYear = data_year
											.getInt("min_calories");
									maxSleepYear = data_year.getInt("max_sleep");
									minSleepYear = data_year.getInt("min_sleep");
									totalStepsYear = data_year
											.getInt("total_steps");
									totalCaloriesYear = data_year
											.getInt("total_calories");
									totalSleepYear = data_year
											.getInt("avg_sleep");
									avgStepsYear = data_year.getInt("avg_steps");
									avgCaloriesYear = data_year
											.getInt("avg_calories");
									avgSleepYear = data_year.getInt("avg_sleep");
									JSONArray data_year_array = data_year
											.getJSONArray("data");
									for (int i = 0; i < data_year_array.length(); i++) {
										stepsYear[i] = data_year_array
												.getJSONObject(i).getInt(
														"steps");
										caloriesYear[i] = data_year_array
												.getJSONObject(i).getInt(
														"calories");
										sleepYear[i] = data_year_array
												.getJSONObject(i).getInt(
														"sleep");
									}
								} catch (JSONException e) {
									// A parse failure stops at the first missing key or bad value.
									// Fields already assigned keep their new values and the rest
									// keep their previous ones. The code after the catch still
									// draws the day view from whatever is held.
									e.printStackTrace();
								}
								// The first display after loading is the day view. These lines
								// repeat the day branch of onCheckedChanged line for line, so a
								// change to one should be mirrored in the other.
								generateStepsData(stepsDay, maxStepsDay);
								generateCaloriesData(caloriesDay, maxCaloriesDay);
								generateSleepData(sleepDay, maxSleepDay);
								tv_total_steps.setText(totalStepsDay + "");
								// 平均值 means average, followed by the unit: 步 for steps, 卡 for
								// calories and % for sleep.
								tv_avg_steps.setText("平均值：" + avgStepsDay + " 步");
								tv_steps_type.setText("今天");
								// Head, middle and end label the left, centre and right of the x
								// axis. For a day they read hour 0, hour 12 and hour 0 again, the
								// end wrapping round to midnight.
								tv_steps_head.setText("0时");
								tv_steps_middle.setText("12时");
								tv_steps_end.setText("0时");
								tv_max_steps.setText(maxStepsDay + "");
								tv_min_steps.setText(minStepsDay + "");
								tv_total_calories.setText(totalCaloriesDay + "");
								tv_avg_calories.setText("平均值：" + avgCaloriesDay
										+ " 卡");
								tv_calories_type.setText("今天");
								tv_calories_head.setText("0时");
								tv_calories_middle.setText("12时");
								tv_calories_end.setText("0时");
								tv_max_calories.setText(maxCaloriesDay + "");
								tv_min_calories.setText(minCaloriesDay + "");
								// Sleep total and average are shown with a percent sign, not as a
								// duration.
								tv_total_sleep.setText(totalSleepDay+"%");
								tv_avg_sleep.setText("平均值：" + avgSleepDay + " %");
								tv_sleep_type.setText("今天");
								tv_sleep_head.setText("0时");
								tv_sleep_middle.setText("12时");
								tv_sleep_end.setText("0时");
								tv_max_sleep.setText(maxSleepDay + "");
								tv_min_sleep.setText(minSleepDay + "");
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								// Nothing is parsed on error, so all cached fields and views are
								// left as they were.
								progressDialog.dismiss();
								showToast("网络异常,请检查网络状况");
							}

						}), "getHealthyData");
	}

	@Override
	protected void onStop() {
		// Cancelling by tag drops a pending health request when the activity leaves the
		// foreground, so Volley does not deliver its response to the views of a stopped activity.
		App.cancelAllRequests("getHealthyData");
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled; it finishes the activity.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only the period segment group is handled; any other group passed in is ignored.
		if (group == radioGroup) {
			// Each branch redraws the three charts from one period's cached arrays and maxima and
			// rewrites all text views; nothing is fetched again. An id matching no branch leaves
			// the display unchanged.
			if (checkedId == R.id.day_rb) {
				generateStepsData(stepsDay, maxStepsDay);
				generateCaloriesData(caloriesDay, maxCaloriesDay);
				generateSleepData(sleepDay, maxSleepDay);
				tv_total_steps.setText(totalStepsDay + "");
				tv_avg_steps.setText("平均值：" + avgStepsDay + " 步");
				tv_steps_type.setText("今天");
				tv_steps_head.setText("0时");
				tv_steps_middle.setText("12时");
				tv_steps_end.setText("0时");
				tv_max_steps.setText(maxStepsDay + "");
				tv_min_steps.setText(minStepsDay + "");
				tv_total_calories.setText(totalCaloriesDay + "");
				tv_avg_calories.setText("平均值：" + avgCaloriesDay + " 卡");
				tv_calories_type.setText("今天");
				tv_calories_head.setText("0时");
				tv_calories_middle.setText("12时");
				tv_calories_end.setText("0时");
				tv_max_calories.setText(maxCaloriesDay + "");
				tv_min_calories.setText(minCaloriesDay + "");
				tv_total_sleep.setText(totalSleepDay+"%");
				tv_avg_sleep.setText("平均值：" + avgSleepDay + " %");
				tv_sleep_type.setText("今天");
				tv_sleep_head.setText("0时");
				tv_sleep_middle.setText("12时");
				tv_sleep_end.setText("0时");
				tv_max_sleep.setText(maxSleepDay + "");
				tv_min_sleep.setText(minSleepDay + "");
			} else if (checkedId == R.id.weeks_rb) {
				generateStepsData(stepsWeek, maxStepsWeek);
				generateCaloriesData(caloriesWeek, maxCaloriesWeek);
				generateSleepData(sleepWeek, maxSleepWeek);
				tv_total_steps.setText(totalStepsWeek + "");
				tv_avg_steps.setText("平均值：" + avgStepsWeek + " 步");
				// 本周 means this week. The axis labels span Monday, Thursday and Sunday across the
				// 7 slots.
				tv_steps_type.setText("本周");
				tv_steps_head.setText("周一");
				tv_steps_middle.setText("周四");
				tv_steps_end.setText("周日");
				tv_max_steps.setText(maxStepsWeek + "");
				tv_min_steps.setText(minStepsWeek + "");
				tv_total_calories.setText(totalCaloriesWeek + "");
				tv_avg_calories.setText("平均值：" + avgCaloriesWeek + " 卡");
				tv_calories_type.setText("本周");
				tv_calories_head.setText("周一");
				tv_calories_middle.setText("周四");
				tv_calories_end.setText("周日");
				tv_max_calories.setText(maxCaloriesWeek + "");
				tv_min_calories.setText(minCaloriesWeek + "");
				tv_total_sleep.setText(totalSleepWeek+"%");
				tv_avg_sleep.setText("平均值：" + avgSleepWeek + " %");
				tv_sleep_type.setText("本周");
				tv_sleep_head.setText("周一");
				tv_sleep_middle.setText("周四");
				tv_sleep_end.setText("周日");
				tv_max_sleep.setText(maxSleepWeek + "");
				tv_min_sleep.setText(minSleepWeek + "");
			} else if (checkedId == R.id.month_rb) {
				generateStepsData(stepsMonth, maxStepsMonth);
				generateCaloriesData(caloriesMonth, maxCaloriesMonth);
				generateSleepData(sleepMonth, maxSleepMonth);
				tv_total_steps.setText(totalStepsMonth + "");
				tv_avg_steps.setText("平均值：" + avgStepsMonth + " 步");
				// 本月 means this month. Labels for day 1, 16 and 31 mark the 31 slots, so a shorter
				// month still draws 31 points.
				tv_steps_type.setText("本月");
				tv_steps_head.setText("1号");
				tv_steps_middle.setText("16号");
				tv_steps_end.setText("31号");
				tv_max_steps.setText(maxStepsMonth + "");
				tv_min_steps.setText(minStepsMonth + "");
				tv_total_calories.setText(totalCaloriesMonth + "");
				tv_avg_calories.setText("平均值：" + avgCaloriesMonth + " 卡");
				tv_calories_type.setText("本月");
				tv_calories_head.setText("1号");
				tv_calories_middle.setText("16号");
				tv_calories_end.setText("31号");
				tv_max_calories.setText(maxCaloriesMonth + "");
				tv_min_calories.setText(minCaloriesMonth + "");
				tv_total_sleep.setText(totalSleepMonth+"%");
				tv_avg_sleep.setText("平均值：" + avgSleepMonth + " %");
				tv_sleep_type.setText("本月");
				tv_sleep_head.setText("1号");
				tv_sleep_middle.setText("16号");
				tv_sleep_end.setText("31号");
				tv_max_sleep.setText(maxSleepMonth + "");
				tv_min_sleep.setText(minSleepMonth + "");
			} else if (checkedId == R.id.years_rb) {
				generateStepsData(stepsYear, maxStepsYear);
				generateCaloriesData(caloriesYear, maxCaloriesYear);
				generateSleepData(sleepYear, maxSleepYear);
				tv_total_steps.setText(totalStepsYear + "");
				tv_avg_steps.setText("平均值：" + avgStepsYear + " 步");
				// 今年 means this year. The axis labels mark January, June and December across the
				// 12 slots.
				tv_steps_type.setText("今年");
				tv_steps_head.setText("1月");
				tv_steps_middle.setText("6月");
				tv_steps_end.setText("12月");
				tv_max_steps.setText(maxStepsYear + "");
				tv_min_steps.setText(minStepsYear + "");
				tv_total_calories.setText(totalCaloriesYear + "");
				tv_avg_calories.setText("平均值：" + avgCaloriesYear + " 卡");
				tv_calories_type.setText("今年");
				tv_calories_head.setText("1月");
				tv_calories_middle.setText("6月");
				tv_calories_end.setText("12月");
				tv_max_calories.setText(maxCaloriesYear + "");
				tv_min_calories.setText(minCaloriesYear + "");
				tv_total_sleep.setText(totalSleepYear+"%");
				tv_avg_sleep.setText("平均值：" + avgSleepYear + " %");
				tv_sleep_type.setText("今年");
				tv_sleep_head.setText("1月");
				tv_sleep_middle.setText("6月");
				tv_sleep_end.setText("12月");
				tv_max_sleep.setText(maxSleepYear + "");
				tv_min_sleep.setText(minSleepYear + "");
			}
		}

	}

	/**
	 * Builds one white line with a point at (i, value[i]) for each slot and fixes the viewport to
	 * x from 0 to value.length and y from 0 to max. For the day view, 24 points sit at x 0 to 23
	 * inside a viewport whose right edge is 24. A value above max lies outside the visible area,
	 * because the viewport is not recalculated. The style comes from the shared flags at the end
	 * of the class.
	 */
	private void generateStepsData(int[] value, int max) {

		List<Line> lines = new ArrayList<Line>();
		List<PointValue> values = new ArrayList<PointValue>();
		for (int i = 0; i < value.length; ++i) {
			values.add(new PointValue(i, value[i]));
		}

		Line line = new Line(values);
		line.setColor(Color.WHITE);
		line.setShape(shape);
		line.setCubic(isCubic);
		line.setFilled(isFilled);
		line.setHasLabels(hasLabels);
		line.setHasLabelsOnlyForSelected(hasLabelForSelected);
		line.setHasLines(hasLines);
		line.setHasPoints(hasPoints);
		if (pointsHaveDifferentColor) {
			line.setPointColor(ChartUtils.COLOR_BLUE);
		}
		lines.add(line);

		dataWalking = new LineChartData(lines);
		// Sets the base value for any filled area under the line. With isFilled false, nothing is
		// filled.
		dataWalking.setBaseValue(Float.NEGATIVE_INFINITY);
		chartWalking.setLineChartData(dataWalking);
		// The viewport is copied from the current maximum and every edge is then overwritten. It
		// is set as both maximum and current, so scrolling and zooming stay within it.
		Viewport v = new Viewport(chartWalking.getMaximumViewport());
		v.bottom = 0.0f;
		v.top = max;
		v.left = 0.0f;
		v.right = value.length;
		chartWalking.setMaximumViewport(v);
		chartWalking.setCurrentViewport(v);
	}

	/**
	 * Same construction as generateStepsData, applied to the calorie chart and dataCalories. Line
	 * style and viewport changes should be kept in step between the two.
	 */
	private void generateCaloriesData(int[] value, int max) {

		List<Line> lines = new ArrayList<Line>();
		List<PointValue> values = new ArrayList<PointValue>();
		for (int i = 0; i < value.length; ++i) {
			values.add(new PointValue(i, value[i]));
		}

		Line line = new Line(values);
		line.setColor(Color.WHITE);
		line.setShape(shape);
		line.setCubic(isCubic);
		line.setFilled(isFilled);
		line.setHasLabels(hasLabels);
		line.setHasLabelsOnlyForSelected(hasLabelForSelected);
		line.setHasLines(hasLines);
		line.setHasPoints(hasPoints);
		if (pointsHaveDifferentColor) {
			line.setPointColor(ChartUtils.COLOR_BLUE);
		}
		lines.add(line);

		dataCalories = new LineChartData(lines);
		dataCalories.setBaseValue(Float.NEGATIVE_INFINITY);
		chartCalories.setLineChartData(dataCalories);
		Viewport v = new Viewport(chartCalories.getMaximumViewport());
		v.bottom = 0.0f;
		v.top = max;
		v.left = 0.0f;
		v.right = value.length;
		chartCalories.setMaximumViewport(v);
		chartCalories.setCurrentViewport(v);
	}

	/**
	 * One column per slot, each holding a single subcolumn coloured by ChartUtils.pickColor(), so
	 * colours can differ between columns and between redraws. Unlike the line charts, no viewport
	 * is set here, so the column chart fits its own range to the values.
	 */
	private void generateSleepData(int[] value, int max) {

		List<Column> columns = new ArrayList<Column>();
		for (int i = 0; i < value.length; ++i) {
			List<SubcolumnValue> values = new ArrayList<SubcolumnValue>();
			values.add(new SubcolumnValue(value[i], ChartUtils.pickColor()));
			Column column = new Column(values);
			column.setHasLabels(hasLabels);
			column.setHasLabelsOnlyForSelected(hasLabelForSelected);
			columns.add(column);
		}
		dataSleep = new ColumnChartData(columns);
		chartSleep.setColumnChartData(dataSleep);
	}

	/**
	 * Display flags shared by all three generate methods. As declared, points keep the line colour
	 * because pointsHaveDifferentColor is false, lines are straight and unfilled, and value labels
	 * are off.
	 */
	private boolean pointsHaveDifferentColor;
	private boolean hasLines = true;
	private boolean hasPoints = true;
	private ValueShape shape = ValueShape.CIRCLE;
	private boolean isFilled = false;
	private boolean hasLabels = false;
	private boolean isCubic = false;
	private boolean hasLabelForSelected = false;
	/**
	 * Hold the chart data built by the latest generate call; each call replaces them.
	 */
	private LineChartData dataWalking, dataCalories;
	private ColumnChartData dataSleep;

}
