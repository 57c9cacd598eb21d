/*
 * Robolectric tests for DES, XmlPull and DateTime. The XmlPull case writes a small file on fresh
 * storage and parses it back, recording the event callbacks in order.
 */
package com.braroria.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.braroria.scrapmetals.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void desRoundTripsTextOfAnyLengthWithAnEightCharacterKey() {
		for (String text : new String[] { "abc", "废铜12", "12345678" }) {
			String sealed = DES.encrypt(text, "k3y-8chr");
			// The Base64-decoded length is a multiple of 8, the DES block size, for each text.
			assertEquals(0, java.util.Base64.getDecoder().decode(sealed).length % 8);
			assertEquals(text, DES.decrypt(sealed, "k3y-8chr"));
		}
		// A key shorter than 8 characters makes both directions return "" instead of throwing.
		assertEquals("", DES.encrypt("abc", "short"));
		assertEquals("", DES.decrypt(DES.encrypt("abc", "k3y-8chr"), "short"));
	}

	@Test
	public void xmlPullWritesAFileAndParsesItBack() throws Exception {
		TestSupport.freshStorage();
		String file = TestSupport.SD + "/xml/trades.xml";
		XmlPull writer = XmlPull.getPullInstance(file);
		writer.startDocument();
		writer.startTag("trades");
		writer.setAttribute("count", "2");
		writer.startTag("name");
		writer.setText("李四");
		writer.endTag("name");
		writer.startTag("name");
		writer.setText("王五");
		writer.endTag("name");
		writer.endTag("trades");
		writer.endDocument();
		writer.release();

		final XmlPull reader = XmlPull.getPullInstance(file);
		final List<String> seen = new ArrayList<String>();
		reader.setPullEvent(new XmlPullEvent() {
			public void onStartTag() {
				try {
					// Only the root trades carries an attribute; for the other start tags the text
					// is recorded.
					if (reader.getTagName().equals("trades")) {
						seen.add(reader.getAttributeName(0) + "=" + reader.getAttributeValue(0));
					} else {
						seen.add(reader.getText());
					}
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}

			public void onEndTag() {
				seen.add("/" + reader.getTagName());
			}

			public void onEndDocument() {
				seen.add("end");
			}
		});
		reader.parse();
		reader.release();

		// Recorded order: the root attribute, each name's text, then a single end tag, /trades,
		// and the document end.
		assertEquals("[count=2, 李四, 王五, /trades, end]", seen.toString());
	}

	@Test
	public void dateTimeConvertsChecksAndCountsDates() {
		assertEquals("2015-03-05 10:11:12", DateTime.toLong("20150305101112"));
		assertEquals("2015-03-05", DateTime.toLong("20150305"));
		assertEquals("201503051011", DateTime.toShort("2015-03-05 10:11"));

		// Accepts 8-digit dates and a 14-digit date-time. Rejects Feb 29 of 2023, April 31, the
		// year 1899 and a non-digit.
		assertTrue(DateTime.isDateStr("20240229"));
		assertFalse(DateTime.isDateStr("20230229"));
		assertFalse(DateTime.isDateStr("20230431"));
		assertFalse(DateTime.isDateStr("18991231"));
		assertFalse(DateTime.isDateStr("2023010a"));
		assertTrue(DateTime.isDateStr("20230101235959"));

		// addDays steps back over the leap day and gives "" for an invalid start. getIntervalDays
		// gives 2 for 20240301 against 20240228 and -1 for the 4-digit input.
		assertEquals("20240229", DateTime.addDays("20240301", -1));
		assertEquals("", DateTime.addDays("20230229", 1));
		assertEquals("<", DateTime.compare("20240228", "20240301"));
		assertEquals("=", DateTime.compare("20240301", "20240301"));
		assertEquals(2, DateTime.getIntervalDays("20240301", "20240228"));
		assertEquals(-1, DateTime.getIntervalDays("2024", "20240228"));
	}
}
