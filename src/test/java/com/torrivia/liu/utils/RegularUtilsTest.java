package com.torrivia.liu.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RegularUtilsTest {

	@Test
	public void isPhoneTakesMobileAndFixedLineNumbersOnly() {
		assertTrue(RegularUtils.isPhone("13812345678"));
		assertTrue(RegularUtils.isPhone("010-12345678"));
		assertFalse(RegularUtils.isPhone("1381234567"));
		assertFalse(RegularUtils.isPhone("12812345678"));
		assertFalse(RegularUtils.isPhone("abc"));
	}
}
