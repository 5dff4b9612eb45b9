/*
 * Stand-in for the ISX Central server's site data: the appliances, pods, cameras, device groups,
 * users and recorded clips that the server stand-in and the host's services answer from. All in
 * memory; what a request changes stays changed. Changes to devices and groups reach the listeners
 * that the host's services registered.
 */
package standin.server;

import com.netbotz.camera.SurveillanceCameraSettings;
import com.netbotz.model.devices.BotAuthentication;
import com.netbotz.surveillance.model.AudioInfo;
import com.netbotz.surveillance.model.CameraUser;
import com.netbotz.surveillance.model.Clip;
import com.netbotz.surveillance.model.ClipTag;
import com.netbotz.surveillance.model.SurveillanceCamera;
import com.netbotz.surveillance.model.SurveillanceDevice;
import com.obmenix.isxc.device.model.device.IBotModelListener;
import com.obmenix.isxc.device.model.group.IDeviceGroupModelListener;
import com.obmenix.isxc.util.Host;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.devices.DeviceStatus;
import com.obmenix.varlib.model.devices.Location;
import com.obmenix.varlib.model.devices.Pod;
import com.obmenix.varlib.model.security.Role;
import com.obmenix.varlib.model.usergroup.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Site {
	/** Start of the recordings: 2026-12-01 08:00 UTC. */
	public static final long RECORDING_START = 1764576000000L;
	/** Time between two pictures of a clip. */
	public static final long FRAME_INTERVAL = 1000;
	/** Length of one piece of a clip's audio. */
	public static final long AUDIO_PIECE = 5000;

	public final Device server = new Device("isxc-server", "ISX Central");
	public final Map<String, Bot> bots = new LinkedHashMap<String, Bot>();
	public final Map<String, Pod> pods = new LinkedHashMap<String, Pod>();
	/** Pod id to the id of its appliance. */
	public final Map<String, String> podBots = new LinkedHashMap<String, String>();
	public final Map<String, SurveillanceCamera> cameras = new LinkedHashMap<String, SurveillanceCamera>();
	public final Map<String, DeviceGroup> groups = new LinkedHashMap<String, DeviceGroup>();
	public final Map<String, User> users = new LinkedHashMap<String, User>();
	/** Camera id to its clips. */
	public final Map<String, List<Clip>> clips = new LinkedHashMap<String, List<Clip>>();
	/** Appliance id to the credentials the server hands out for it. */
	public final Map<String, BotAuthentication> credentials = new LinkedHashMap<String, BotAuthentication>();
	/** Login session id to the name of its user. */
	public final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	/** Camera id to the camera user (session and window) that holds its lock. */
	public final Map<String, CameraUser> locks = new ConcurrentHashMap<String, CameraUser>();
	public final List<IBotModelListener> botListeners = new CopyOnWriteArrayList<IBotModelListener>();
	public final List<IDeviceGroupModelListener> groupListeners = new CopyOnWriteArrayList<IDeviceGroupModelListener>();
	private int nextTagId = 1;

	/**
	 * @param applianceHosts
	 *            where each appliance stand-in listens, one per appliance
	 */
	public Site(Host... applianceHosts) {
		Bot rack = addBot("bot-1", "Server Room Appliance", applianceHosts[0], "NetBotz 450");
		Bot lobby = addBot("bot-2", "Lobby Appliance", applianceHosts[1], "NetBotz 550");
		addCamera(rack, "pod-1", "Rack Camera Pod", "Server room, row A", false, "cam-1", "Rack Camera");
		addCamera(lobby, "pod-2", "Lobby Camera Pod", "Main lobby", false, "cam-2", "Entrance Camera");
		addCamera(lobby, "pod-3", "Dock Camera Pod", "Loading dock", true, "cam-3", "Dock Camera");

		DeviceGroup dataCenter = addGroup("grp-dc", "Data Center", null, "bot-1");
		DeviceGroup building = addGroup("grp-building", "Building", null, "pod-2");
		addGroup("grp-dock", "Loading Dock", building.getId(), "pod-3");

		users.put("admin", new User("admin", true));
		User viewer = new User("viewer", false);
		viewer.addRole(building.getId(), Role.ROLE_SURV_VIEW);
		users.put("viewer", viewer);
		User operator = new User("operator", false);
		operator.addRole(dataCenter.getId(), Role.ROLE_SURV_ADMIN);
		users.put("operator", operator);
		users.put("guest", new User("guest", false));

		addClip("cam-1", 0, 20, true, "Rack door opened", "door", "rack");
		addClip("cam-1", 1, 10, false, null);
		addClip("cam-2", 0, 15, true, "Delivery at the entrance", "delivery", "entrance");
		addClip("cam-2", 2, 12, true, null);
		addClip("cam-3", 1, 8, false, "Truck at the dock", "truck", "delivery");
	}

	private Bot addBot(String id, String label, Host host, String model) {
		Bot bot = new Bot(id, label, host, model);
		bots.put(id, bot);
		credentials.put(id, new BotAuthentication("nbadmin", UUID.randomUUID().toString()));
		return bot;
	}

	private void addCamera(Bot bot, String podId, String podLabel, String location, boolean offline,
			String cameraId, String cameraLabel) {
		Pod pod = new Pod(podId, "nbEnc_" + podId, podLabel);
		pod.setLocation(new Location(location));
		pod.setStatus(new DeviceStatus(offline));
		pod.setHostName(bot.getHost().getHostName());
		pod.setModel(bot.getModel());
		pods.put(podId, pod);
		podBots.put(podId, bot.getId());
		SurveillanceCameraSettings settings = new SurveillanceCameraSettings();
		settings.setIdleTimeout(60000);
		SurveillanceDevice device = new SurveillanceDevice(cameraId, pod, bot, new Device(cameraId, cameraLabel));
		cameras.put(cameraId, new SurveillanceCamera(device, "uid-" + cameraId, settings));
		clips.put(cameraId, new ArrayList<Clip>());
	}

	private DeviceGroup addGroup(String id, String name, String parentId, String... deviceIds) {
		DeviceGroup group = new DeviceGroup(id, name, parentId);
		group.getDeviceIds().addAll(Arrays.asList(deviceIds));
		groups.put(id, group);
		return group;
	}

	/** Adds a clip of the camera in the given hour of the recordings, with a tag when a description is given. */
	private void addClip(String cameraId, int hour, int frames, boolean audio, String description, String... keywords) {
		long start = RECORDING_START + hour * 3600000L + cameras.size() * 600000L + clips.get(cameraId).size() * 60000L;
		Clip clip = new Clip(cameraId, start, start + frames * FRAME_INTERVAL, frames, audio, false);
		if (description != null) {
			clip.setTag(new ClipTag(nextTagId(), start, clip.getStopTime(), description, Arrays.asList(keywords)));
		}
		clips.get(cameraId).add(clip);
	}

	public synchronized int nextTagId() {
		return nextTagId++;
	}

	/** @return the user of a login session, or of the session a window's session id was made from */
	public String userOfSession(String sessionId) {
		String user = sessionId == null ? null : sessions.get(sessionId);
		int end = sessionId == null ? -1 : sessionId.lastIndexOf('_');
		return user != null || end < 0 ? user : sessions.get(sessionId.substring(0, end));
	}

	/** @return the appliance of a pod, the server for an appliance */
	public Device getParentBot(Device device) {
		String botId = podBots.get(device.getId());
		return botId != null ? bots.get(botId) : server;
	}

	public SurveillanceCamera cameraOfPod(String podId) {
		for (SurveillanceCamera camera : cameras.values()) {
			if (camera.getSurveillanceDevice().getPod().getId().equals(podId)) {
				return camera;
			}
		}
		return null;
	}

	/** @return the times of a clip's pictures */
	public static List<Long> pictureTimes(Clip clip) {
		List<Long> times = new ArrayList<Long>();
		for (long t = clip.getStartTime(); t < clip.getStopTime(); t += FRAME_INTERVAL) {
			times.add(t);
		}
		return times;
	}

	/** @return the pieces of a clip's audio, none when it has no audio */
	public static List<AudioInfo> audioInfos(Clip clip) {
		if (!clip.hasAudio()) {
			return Collections.emptyList();
		}
		List<AudioInfo> infos = new ArrayList<AudioInfo>();
		for (long t = clip.getStartTime(); t < clip.getStopTime(); t += AUDIO_PIECE) {
			infos.add(new AudioInfo(t, Math.min(AUDIO_PIECE, clip.getStopTime() - t)));
		}
		return infos;
	}

	/** Adds a camera with its pod and tells the bot model listeners that the pod was added. */
	public void putCamera(SurveillanceCamera camera) {
		SurveillanceDevice device = camera.getSurveillanceDevice();
		pods.put(device.getPod().getId(), device.getPod());
		podBots.put(device.getPod().getId(), device.getBot().getId());
		cameras.put(device.getCameraId(), camera);
		for (IBotModelListener listener : botListeners) {
			listener.botsAdded(Collections.<String, Device> singletonMap(device.getPod().getId(), device.getPod()),
					System.currentTimeMillis());
		}
	}

	/** Removes a camera with its pod and tells the bot model listeners that the pod was removed. */
	public void removeCamera(String cameraId) {
		Pod pod = cameras.remove(cameraId).getSurveillanceDevice().getPod();
		for (IBotModelListener listener : botListeners) {
			listener.botsRemoved(Collections.<String, Device> singletonMap(pod.getId(), pod), System.currentTimeMillis());
		}
		pods.remove(pod.getId());
		podBots.remove(pod.getId());
	}

	/** Replaces pods or appliances and tells the bot model listeners. */
	public void changeDevices(Map<String, Device> devices) {
		for (Device device : devices.values()) {
			if (device instanceof Pod) {
				pods.put(device.getId(), (Pod) device);
			} else if (device instanceof Bot) {
				bots.put(device.getId(), (Bot) device);
			}
		}
		for (IBotModelListener listener : botListeners) {
			listener.botsChanged(devices, System.currentTimeMillis());
		}
	}

	/** Puts a device into a group and tells the group listeners. */
	public void addToGroup(String groupId, String deviceId) {
		DeviceGroup group = groups.get(groupId);
		group.getDeviceIds().add(deviceId);
		for (IDeviceGroupModelListener listener : groupListeners) {
			listener.deviceGroupUpdated(group, Collections.singleton(deviceId), Collections.<String> emptySet());
		}
	}

	/** Takes a device out of a group and tells the group listeners. */
	public void removeFromGroup(String groupId, String deviceId) {
		DeviceGroup group = groups.get(groupId);
		group.getDeviceIds().remove(deviceId);
		for (IDeviceGroupModelListener listener : groupListeners) {
			listener.deviceGroupUpdated(group, Collections.<String> emptySet(), Collections.singleton(deviceId));
		}
	}
}
