/*
 * Shows a practice exam's score as a pie chart of the correct, incorrect and unanswered counts
 * that TestQuesActivity passes as int extras. onCreate reads the counts, styles the chart and
 * calls setChartData, which builds one slice per count. The label and color of each slice match it
 * by position. A button opens TestReviewActivity to page through the answers. Back goes to
 * MainActivity, because the exam screen is already gone.
 */
package gk.hindi.offline.ExamTest;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import gk.hindi.offline.MainActivity;
import gk.hindi.offline.R;

import java.util.ArrayList;

public class ReportActivity extends AppCompatActivity {

	private PieChart chart;
	/**
	 * getInt returns 0 for a missing key, so any count absent from the extras stays at zero.
	 */
	int correctCount = 0;
	int notAttemptedCount = 0;
	int incorrectCount = 0;

	private void setChartData(float range) {

		ArrayList<Entry> yVals = new ArrayList<Entry>();

		// The second Entry argument is the slice index. Indices 0, 1 and 2 tie each count to the
		// label at the same position in xVals and the color at the same position in colors.
		yVals.add(new Entry(correctCount, 0));
		yVals.add(new Entry(incorrectCount, 1));
		yVals.add(new Entry(notAttemptedCount, 2));

		ArrayList<String> xVals = new ArrayList<String>();

		xVals.add("Correct");
		xVals.add("Incorrect");
		xVals.add("Not Attempted");

		// create pie data set
		PieDataSet dataSet = new PieDataSet(yVals, "--RESULT--");

		// add many colors
		ArrayList<Integer> colors = new ArrayList<Integer>();

		// Colors follow slice order: green for correct, red for incorrect, yellow for not
		// attempted.
		colors.add(Color.GREEN);
		colors.add(Color.RED);
		colors.add(Color.YELLOW);
		colors.add(Color.BLUE);

		// instantiate pie data object now
		dataSet.setSliceSpace(3f);
		dataSet.setSelectionShift(5f);
		dataSet.setColors(colors);
		PieData data = new PieData(xVals, dataSet);
		data.setValueFormatter(new ValueFormatter() {

			@Override
			public String getFormattedValue(float value, Entry entry, int xIndex, ViewPortHandler viewPortHandler) {
				// Counts are whole numbers, so the float is cut to an int, and a zero slice gets
				// no label. For example, counts 12, 8 and 0 show only 12 and 8.
				int retValue = (int) value;

				if (retValue == 0) {
					return "";
				}

				return String.valueOf(retValue);
			}
		});
		data.setValueTextSize(11f);
		data.setValueTextColor(Color.BLACK);
		chart.setData(data);
		chart.highlightValues(null);

		// update pie chart
		chart.invalidate();
	}

	public void LinkToQuhasa(View view) {
		Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio");

		Intent intent = new Intent(Intent.ACTION_VIEW, uri);

		// NEW_TASK is required because the intent starts from the application context, which has
		// no task of its own.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		getApplicationContext().startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// TestQuesActivity started this screen with CLEAR_TASK, so without this override back
		// would leave the app instead of reaching MainActivity.
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_report);

		Bundle b = getIntent().getExtras();
        if(b != null)
		{
			correctCount = b.getInt("Correct");
			notAttemptedCount = b.getInt("NotAttempt");
			incorrectCount = b.getInt("Incorrect");
        }
		// Sum of the three counts, e.g. 12 + 8 + 0 = 20, passed to setChartData.
		float yTotal = correctCount + incorrectCount + notAttemptedCount;

		chart = (PieChart) findViewById(R.id.reportchart);

		// The chart shows raw counts rather than percentages, and slice text is off, so the legend
		// on the right names the slices.
		chart.setUsePercentValues(false);
		chart.setDrawHoleEnabled(true);
		chart.setHoleColor(Color.WHITE);
		chart.setDrawSliceText(false);
		chart.setTransparentCircleColor(Color.WHITE);
		chart.setTransparentCircleAlpha(110);
		chart.setCenterTextRadiusPercent(0.75f);
		chart.setHoleRadius(20f);
		chart.setTransparentCircleRadius(30f);
		chart.setDrawCenterText(true);
		chart.setRotationAngle(0);
		chart.setRotationEnabled(true);
		chart.setHighlightPerTapEnabled(true);
		setChartData(yTotal);
		chart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
		Legend l = chart.getLegend();
		l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
		l.setXEntrySpace(7f);
		l.setYEntrySpace(0f);
		l.setYOffset(0f);
		Button btnDetail = (Button) findViewById(R.id.btnDetail);
		btnDetail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The review screen builds its pages from TestReviewActivity.reviewItems, which
				// TestQuesActivity filled while loading this exam.
				Intent intent=new Intent(ReportActivity.this,TestReviewActivity.class);
				startActivity(intent);
			}
		});
	}
}
