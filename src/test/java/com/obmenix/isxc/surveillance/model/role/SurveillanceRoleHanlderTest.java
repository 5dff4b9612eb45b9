package com.obmenix.isxc.surveillance.model.role;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obmenix.varlib.model.security.Permission;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

/** Roles: the surveillance role family and its display texts. */
class SurveillanceRoleHanlderTest {
	@Test
	void namesTheFamilyAndItsTextsAndLogsAnUnknownKey() {
		SurveillanceRoleHanlder roles = new SurveillanceRoleHanlder();
		assertEquals("surveillance", roles.getRoleFamily());
		assertEquals("Surveillance", roles.getDisplayString(roles.getRoleFamily()));
		assertEquals("View surveillance", roles.getDisplayString(Permission.PERM_SURV_VIEW.getName()));
		assertEquals("Configure surveillance", roles.getDisplayString(Permission.PERM_SURV_CONFIG.getName()));

		List<LogRecord> logged = new ArrayList<LogRecord>();
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				logged.add(record);
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		Logger logger = Logger.getLogger("com.obmenix.isxc");
		logger.addHandler(handler);
		logger.setUseParentHandlers(false);
		try {
			assertEquals("", roles.getDisplayString("surv_unknown"));
		} finally {
			logger.removeHandler(handler);
			logger.setUseParentHandlers(true);
		}
		assertEquals(1, logged.size());
		assertEquals(Level.SEVERE, logged.get(0).getLevel());
		assertEquals("surv_unknown could not be located in the resource bundle.", logged.get(0).getMessage());
	}
}
