package com.ralnoro.analytics.crm.emailaccucast.I18NResource;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

public class LangResCtrlTest {

	@Test
	void tokensAreReplacedInPlace() {
		HashMap map = new HashMap();
		map.put("%1", "Sales");
		assertEquals("DS (Sales), #UNK# is unknown", LangResCtrl.resTKNStr(-1, "DS (%1), %2 is unknown", map));
	}

	/** A value holding a token, or ending in %, goes in as it is and is not scanned again. */
	@Test
	@Timeout(value = 10, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void valuesAreNotRescanned() {
		HashMap map = new HashMap();
		map.put("%1", "a%1b");
		map.put("%2", "SALE100%");
		assertEquals("x a%1b SALE100%", LangResCtrl.resTKNStr(-1, "x %1 %2", map));
	}
}
