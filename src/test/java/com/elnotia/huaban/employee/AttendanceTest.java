package com.elnotia.huaban.employee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnotia.huaban.employee.bean.Student;
import com.imgloader.ActCommonSingleImg;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.time.LocalDate;

/** Attendance: the class card-swipe feed and one child's pick-up and drop-off by day. */
public class AttendanceTest extends Screens {

	@Test
	public void classCardSwipeFeed() {
		loginAs(TEACHER, TEACHER_PWD);
		ActAttendanceList a = start(ActAttendanceList.class);
		ListView list = a.findViewById(R.id.listview);
		// The seed holds two swipes for the teacher's class; the later one, 08:12, is listed
		// first.
		waitFor(() -> list.getChildCount() == 2);
		assertTrue(texts(a).contains("大一班"));
		assertEquals("08:12\n李小红 刷卡\n08:05\n张小明 刷卡\n", texts(list));
		assertEquals(Color.RED, ((TextView) list.getChildAt(0).findViewById(R.id.txt)).getCurrentTextColor());
		assertEquals(Color.BLACK, ((TextView) list.getChildAt(1).findViewById(R.id.txt)).getCurrentTextColor());
		assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

		list.getChildAt(0).findViewById(R.id.pic).performClick();
		Intent img = shadowOf(a).getNextStartedActivity();
		assertEquals(ActCommonSingleImg.class.getName(), img.getComponent().getClassName());
		assertTrue(img.getStringExtra("image_url").startsWith("http"));
		assertTrue(img.getStringExtra("title").endsWith("08:12:00 李小红家长"));

		// Clears the log so only speech from this notice is matched; the list still shows the same
		// two rows afterwards.
		ShadowLog.clear();
		a.attendanceNotice("张小明已入园");
		waitFor(() -> ShadowLog.getLogsForTag("SpeechSynthesizer").stream().anyMatch(l -> l.msg.contains("张小明已入园")));
		waitFor(() -> list.getChildCount() == 2);
	}

	@Test
	public void childPickUpAndDropOffByDay() {
		loginAs(TEACHER, TEACHER_PWD);
		Student s = new Student();
		s.S_id = "1";
		s.S_name = "张小明";
		ActAttendanceDate a = start(ActAttendanceDate.class, new Intent().putExtra("student", s));
		GridView grid = a.findViewById(R.id.gridview);
		TextView date = a.findViewById(R.id.txt);
		// ISO dates with dashes turned into dots, e.g. 2024-05-06 becomes 2024.05.06.
		String today = LocalDate.now().toString().replace('-', '.'), yesterday = LocalDate.now().minusDays(1).toString().replace('-', '.');
		assertEquals(today, date.getText().toString());
		waitFor(() -> grid.getChildCount() == 1);
		assertEquals("08:05\n", texts(grid));

		a.findViewById(R.id.pre).performClick();
		assertEquals(yesterday, date.getText().toString());
		waitFor(() -> grid.getChildCount() == 2);
		assertEquals("08:02\n16:35\n", texts(grid));
		a.findViewById(R.id.next).performClick();
		// Date and grid count are checked together because the date changes at once while the
		// records load later.
		waitFor(() -> today.equals(date.getText().toString()) && grid.getChildCount() == 1);
		a.findViewById(R.id.pre).performClick();
		waitFor(() -> grid.getChildCount() == 2);
		a.findViewById(R.id.today).performClick();
		waitFor(() -> today.equals(date.getText().toString()) && grid.getChildCount() == 1);

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent viewer = shadowOf(a).getNextStartedActivity();
		assertEquals(ActActivityImgViewer.class.getName(), viewer.getComponent().getClassName());
		assertEquals(1, viewer.getStringArrayExtra("image_urls").length);

		// Child 4 has one record without a picture: the cell shows name, action and time, and its
		// picture view is gone.
		s.S_id = "4";
		ActAttendanceDate b = start(ActAttendanceDate.class, new Intent().putExtra("student", s));
		GridView g = b.findViewById(R.id.gridview);
		waitFor(() -> g.getChildCount() == 1);
		assertEquals("赵小美 入园\n时间 08:20\n08:20\n", texts(g));
		assertEquals(View.GONE, g.getChildAt(0).findViewById(R.id.pic).getVisibility());
	}
}
