/*
 * Checks the string outputs of TrafficTimeUtil's date, clock and relative-time helpers and of
 * TrafficIflyJsonParser.parseIatResult, building time inputs in the system default zone and from
 * the current clock.
 */
package com.example.citytraffic.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of TrafficTimeUtil and TrafficIflyJsonParser. */
@RunWith(RobolectricTestRunner.class)
public class TrafficUtilTest {

	@Test
	public void timeFormats() {
		// Given as a decimal string this instant is expected as month-day hour:minute, given as a
		// long as the date alone.
		long time = LocalDateTime.of(2014, 3, 5, 8, 4, 9).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		assertEquals("03-05 08:04", TrafficTimeUtil.getFormatTime("" + time));
		assertEquals("2014-03-05", TrafficTimeUtil.getFormatTime(time));
		assertEquals("2014-03-05", TrafficTimeUtil.getYMDTime(time));
		assertEquals("2014-03-05 08:04:09", TrafficTimeUtil.getNowTime(time));
		assertEquals("08:04", TrafficTimeUtil.getNowTimeHHmm(time));
		assertEquals("2014年03月05日", TrafficTimeUtil.getTransDayString("2014/3/5 8:4:9"));
		assertEquals("", TrafficTimeUtil.getTransDayString("2014-03-05"));
		assertEquals("2014-03-05", TrafficTimeUtil.getDateTime("2014年03月05日"));
	}

	@Test
	public void agoText() {
		// starts early in a second so that every call below sees the same one
		long millis;
		do {
			millis = System.currentTimeMillis();
		} while (millis % 1000 > 500);
		long now = millis / 1000;
		// Each pair straddles a unit boundary: 60 s stays seconds, 61 s is 1 minute; 3600 s stays
		// minutes, 3660 s is 1 hour; 24 h stays hours, 25 h is 1 day.
		assertEquals("60秒前", TrafficTimeUtil.getLastTime(now - 60));
		assertEquals("1分钟前", TrafficTimeUtil.getLastTime(now - 61));
		assertEquals("60分钟前", TrafficTimeUtil.getLastTime(now - 3600));
		assertEquals("1小时前", TrafficTimeUtil.getLastTime(now - 3660));
		assertEquals("24小时前", TrafficTimeUtil.getLastTime(now - 24 * 3600));
		assertEquals("1天前", TrafficTimeUtil.getLastTime(now - 25 * 3600));
	}

	@Test
	public void daysFromToday() {
		LocalDate today = LocalDate.now();
		// The second argument picks the format: 0 gives MM月dd日, 1 gives yyyy-MM-dd.
		assertEquals(today.plusDays(1).format(DateTimeFormatter.ofPattern("MM月dd日")), TrafficTimeUtil.getday(1, 0));
		assertEquals(today.minusDays(1).toString(), TrafficTimeUtil.getday(-1, 1));
		assertEquals(today.format(DateTimeFormatter.ofPattern("yyyy年MM月dd日")), TrafficTimeUtil.getToday());
		// 24:00 is later than any time the clock can show.
		assertTrue(TrafficTimeUtil.toComparetime("24:00"));
		// only a time strictly later today counts
		assertFalse(TrafficTimeUtil.toComparetime(LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"))));
	}

	@Test
	public void iatResultJoinsTheWords() {
		// Only the first candidate (cw) of each ws entry is kept: 人民 over 仁民, then 路.
		assertEquals("人民路", TrafficIflyJsonParser.parseIatResult(
				"{\"ws\":[{\"cw\":[{\"w\":\"人民\"},{\"w\":\"仁民\"}]},{\"cw\":[{\"w\":\"路\"}]}]}"));
		// Missing ws, non-JSON text and null each give an empty string.
		assertEquals("", TrafficIflyJsonParser.parseIatResult("{\"sn\":1}"));
		assertEquals("", TrafficIflyJsonParser.parseIatResult("人民路"));
		assertEquals("", TrafficIflyJsonParser.parseIatResult(null));
	}
}
