package com.obmenix.isxc.surveillance.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obmenix.isxc.surveillance.model.internal.SurveillanceService;

import org.junit.jupiter.api.Test;

/** Job 3: stepping through the camera modes. */
class CameraModeTest {
	@Test
	void stepsThroughTheModesAndStopsAtTheEnds() {
		ISurveillanceService service = new SurveillanceService();
		assertEquals(ISurveillanceService.MODE_VGA, service.getNext(ISurveillanceService.MODE_QVGA));
		assertEquals(ISurveillanceService.MODE_QVGA, service.getPrevious(ISurveillanceService.MODE_VGA));
		assertEquals(ISurveillanceService.MODE_XVGA, service.getNext(ISurveillanceService.MODE_XVGA));
		assertEquals(ISurveillanceService.MODE_QQVGA, service.getPrevious(ISurveillanceService.MODE_QQVGA));
	}
}
