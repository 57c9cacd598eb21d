/*
 * Tests IDCard.check against valid and broken numbers, and IDCard.parser against two numbers and a
 * short string.
 */
package com.braroria.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IDCardTest {

	@Test
	public void checkNeedsEighteenCharactersARealBirthDateAndTheRightCheckCode() {
		assertTrue(IDCard.check("11010519491231002X", IDCard.CheckLevel.HIG));
		assertTrue(IDCard.check("320106199003071234", IDCard.CheckLevel.HIG));
		// Same body as the first number, with 1 in place of X, so only the check code is wrong.
		assertFalse(IDCard.check("110105194912310021", IDCard.CheckLevel.HIG));
		assertFalse(IDCard.check("32010619900307123", IDCard.CheckLevel.HIG));
		// February 30 fails the date check.
		assertFalse(IDCard.check("32010619900230123X", IDCard.CheckLevel.HIG));
		assertFalse(IDCard.check("3201061990A307123X", IDCard.CheckLevel.HIG));
	}

	@Test
	public void parserGivesRegionBirthdayAndSexFromTheSequenceDigit() {
		IDCard.ParseResult woman = IDCard.parser("11010519491231002X");
		assertEquals("110105", woman.region);
		assertEquals("19491231", woman.birthday);
		assertEquals("女", woman.sex);
		assertEquals("男", IDCard.parser("320106199003071234").sex);
		// Too short, so every field stays empty.
		assertEquals("", IDCard.parser("1234").birthday);
	}
}
