package com.ralnoro.analytics.crm.emailaccucast.I18NResource;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

public class LangResCtrlTest {

	@Test
	void tokensAreReplacedInPlace() {
		HashMap map = new HashMap();
		map.put("%1", "Sales");
		assertEquals("DS (Sales), #UNK# is unknown", LangResCtrl.resTKNStr(-1, "DS (%1), %2 is unknown", map));
	}
}
