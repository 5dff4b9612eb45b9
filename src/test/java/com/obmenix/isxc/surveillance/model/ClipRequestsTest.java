package com.obmenix.isxc.surveillance.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.netbotz.surveillance.model.Clip;
import com.netbotz.surveillance.model.ClipTag;
import com.netbotz.surveillance.model.Query;
import com.netbotz.surveillance.model.QueryClipSplit;
import com.netbotz.surveillance.model.QueryDate;
import com.netbotz.surveillance.model.QueryExpression;
import com.netbotz.surveillance.model.SurveillanceClipList;
import com.netbotz.surveillance.model.SurveillanceDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.ImageData;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.TestClient;
import standin.client.StandInClient;
import standin.server.Site;

/** Clip search, tags, clip deletes and previews on the server; edits use clips of their own. */
class ClipRequestsTest implements ISurveillanceClipListener, ISurveillanceListener {
	/** When this test's own clips start: a day after the site's. */
	private static final long OWN = Site.RECORDING_START + 86400000L;

	private final StandInClient client = TestClient.get();
	private final Site site = client.server.site;
	private final List<String> events = new ArrayList<String>();
	private List<SurveillanceClipList> loaded;

	@BeforeEach
	void listen() {
		client.service.addSurveillanceClipListener(this);
		client.service.addSurveillanceListener(this);
	}

	@AfterEach
	void removeOwnClips() {
		client.service.removeSurveillanceClipListener(this);
		client.service.removeSurveillanceListener(this);
		site.clips.get("cam-3").removeIf(clip -> clip.getStartTime() >= OWN);
	}

	@Override
	public void surveillanceClipsAdded(List<SurveillanceClipList> clips) {
		events.add("added");
		loaded = clips;
	}

	@Override
	public void surveillanceClipsRemoved(List<SurveillanceClipList> clips) {
		events.add("removed");
	}

	@Override
	public void surveillanceClipsUpdated(List<SurveillanceClipList> clips) {
		events.add("updated");
	}

	@Override
	public void surveillanceUpdate() {
		events.add("surveillance");
	}

	/** Adds a clip of this test's own on the dock camera. */
	private Clip ownClip(int minute) {
		Clip clip = new Clip("cam-3", OWN + minute * 60000L, OWN + minute * 60000L + 5000, 5, false, false);
		site.clips.get("cam-3").add(clip);
		return clip;
	}

	private static Query query(int dateType, long start, long stop, String text, int tagId, int split) {
		Query query = new Query();
		query.setDate(new QueryDate());
		query.getDate().setType(dateType);
		query.getDate().setStartTime(start);
		query.getDate().setStopTime(stop);
		query.setExpression(QueryExpression.createSearchExpression(text, tagId));
		query.setClipSplit(new QueryClipSplit());
		query.getClipSplit().setType(split);
		return query;
	}

	private static Query find(String text) {
		return query(0, 0, 0, text, -1, 3);
	}

	/** Runs populateClips on the cameras; @return the clips the clip listener was given */
	private List<Clip> populate(Query query, String... cameraIds) {
		List<SurveillanceDevice> devices = new ArrayList<SurveillanceDevice>();
		for (String id : cameraIds) {
			devices.add(client.service.getSurveillanceCamera(id).getSurveillanceDevice());
		}
		client.service.populateClips(this, devices, query);
		return clips();
	}

	private List<Clip> clips() {
		List<Clip> clips = new ArrayList<Clip>();
		for (SurveillanceClipList list : loaded) {
			clips.addAll(list);
		}
		return clips;
	}

	private Clip stored(String cameraId, int index) {
		return site.clips.get(cameraId).get(index);
	}

	@Test
	void populateClipsHandsEachCamerasClipsToTheListeners() {
		populate(find(""), "cam-1", "cam-2", "cam-3");
		assertEquals(Arrays.asList("removed", "added", "surveillance"), events);
		assertEquals(3, loaded.size());
		for (SurveillanceClipList list : loaded) {
			assertEquals(site.clips.get(list.getSurveillanceDevice().getCameraId()), list);
		}
	}

	@Test
	void aDateRangeFindsTheClipsItOverlaps() {
		long hour = 3600000L;
		assertEquals(Arrays.asList(stored("cam-1", 1), stored("cam-3", 0)), populate(
				query(QueryDate.TYPE_RANGE, Site.RECORDING_START + hour, Site.RECORDING_START + 2 * hour, "", -1, 3),
				"cam-1", "cam-2", "cam-3"));
	}

	@Test
	void theTextFindsTagsHoldingAllItsWordsInAnyCase() {
		assertEquals(Arrays.asList(stored("cam-1", 0)), populate(find("DOOR"), "cam-1", "cam-2", "cam-3"));
		assertEquals(Arrays.asList(stored("cam-2", 0), stored("cam-3", 0)), populate(find("delivery"), "cam-1", "cam-2", "cam-3"));
		assertEquals(Arrays.asList(stored("cam-3", 0)), populate(find("dock truck"), "cam-2", "cam-3"));
		int tagId = stored("cam-3", 0).getTag().getId();
		assertEquals(Arrays.asList(stored("cam-3", 0)), populate(query(0, 0, 0, "", tagId, 3), "cam-2", "cam-3"));
	}

	@Test
	void tagsAreSortedAndAnUpdatedTagReachesTheLoadedClip() {
		assertEquals(Arrays.asList("delivery", "door", "entrance", "rack", "truck"),
				new ArrayList<String>(client.service.getAllTags()));
		Clip stored = ownClip(1);
		Clip clip = populate(find(""), "cam-3").get(1);
		CameraClip cameraClip = new CameraClip(client.service.getSurveillanceCamera("cam-3"), clip);
		client.service.updateTag(Collections.singletonMap(cameraClip,
				new ClipTag(0, clip.getStartTime(), clip.getStopTime(), "Forklift parked", Arrays.asList("forklift", "dock"))));
		assertEquals("updated", events.get(events.size() - 1));
		assertEquals("Forklift parked", cameraClip.getTagDescription());
		assertEquals("forklift, dock", cameraClip.getTagKeywords());
		assertTrue(stored.getTag().getId() > 0);
		assertTrue(client.service.getAllTags().contains("forklift"));
	}

	@Test
	void anEditedTagIsFoundByItsNewTextUnderItsId() {
		Clip stored = ownClip(2);
		int id = site.nextTagId();
		stored.setTag(new ClipTag(id, stored.getStartTime(), stored.getStopTime(), "Pallet dropped", Arrays.asList("spill")));
		Clip clip = populate(find("dropped"), "cam-3").get(0);
		client.service.updateTag(Collections.singletonMap(new CameraClip(client.service.getSurveillanceCamera("cam-3"), clip),
				new ClipTag(id, clip.getStartTime(), clip.getStopTime(), "Boxes stacked", Arrays.asList("boxes"))));
		assertEquals(Collections.emptyList(), populate(find("dropped"), "cam-3"));
		assertEquals(Collections.singletonList(stored), populate(find("stacked boxes"), "cam-3"));
		assertEquals(id, stored.getTag().getId());
	}

	@Test
	void deletedClipsLeaveTheServerAndTheLoadedClips() {
		Clip gone = ownClip(3);
		Clip kept = ownClip(4);
		List<Clip> clips = populate(find(""), "cam-3");
		client.service.deleteClips(Collections.singletonList(clips.get(1)));
		assertFalse(site.clips.get("cam-3").contains(gone));
		assertEquals(Arrays.asList(site.clips.get("cam-3").get(0), kept), clips());
		assertEquals("removed", events.get(events.size() - 1));
	}

	@Test
	void aDeleteWithAClipNotOnTheServerRemovesNothing() {
		Clip kept = ownClip(5);
		List<Clip> clips = populate(find(""), "cam-3");
		Clip unknown = new Clip("cam-3", kept.getStartTime() + 1000, kept.getStopTime(), 4, false, false);
		client.service.deleteClips(Arrays.asList(clips.get(1), unknown));
		assertTrue(site.clips.get("cam-3").contains(kept));
		assertEquals(clips, clips());
	}

	@Test
	void thePreviewIsTheClipsFirstPicture() {
		Clip clip = populate(find(""), "cam-2").get(0);
		ImageData preview = client.service.getClipPreviewImage(clip, client.service.getSurveillanceCamera("cam-2"));
		assertEquals(320, preview.width);
		assertEquals(240, preview.height);
		assertNull(client.service.getClipPreviewImage(new Clip("cam-2", OWN, OWN + 1000, 1, false, false),
				client.service.getSurveillanceCamera("cam-2")));
	}
}
