/*
 * Wraps one surveillance camera for display: it resolves the camera and its pod through
 * ISurveillanceService, keeps the latest image frame and scales it to fit a box, and builds a
 * cached map of labelled text values for the camera. An activity state drives the IBlink contract.
 * updateLastTimeStamp records when a frame arrived and can switch the thumbnail active. setActive
 * hands out a rising position from a counter shared by all instances. isActive also needs an
 * online pod and valid licensing. Equality and hashing rest solely on the camera id.
 */
package com.obmenix.isxc.surveillance.model;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.device.ui.utils.DeviceHelper;
import com.obmenix.isxc.ui.cwt.IBlink;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.Pod;
import com.ibm.icu.text.SimpleDateFormat;
import com.netbotz.surveillance.model.SurveillanceCamera;
import com.netbotz.surveillance.model.SurveillanceDevice;
import com.netbotz.surveillance.model.SurveillanceRestCamera;

import java.util.Date;
import java.util.EnumMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.graphics.ImageData;

/**
 * Details about the surveillance camera and a node which allows for caching an
 * image frame. Has data and behavior for Audio Video Monitoring..
 *
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class Thumbnail implements IBlink, IAdaptable {
	private static final String DATE_FORMAT = "HH:mm:ss (dd MMM yyyy)"; //$NON-NLS-1$
	private static final int NOT_POSITIONED = -1;
	// Keys of the text map built by initCachedTexts; each constant has a localized label, and only
	// Motion is marked not showable.
	public static enum Texts {
		PodLabel, CameraLabel, Address, Location, Motion, Status, Licensed, Model, Device_Group;
		/**
		 * Matches this constant by name against each constant and returns the matching Messages
		 * entry; Motion is shown with the LastMotion label rather than one named after it.
		 */
		public String getDisplayLabel() {
			String displayLabel = ""; //$NON-NLS-1$
			if (this.name().equals(Address.name())) {
				displayLabel = Messages.Address;
			} else if (this.name().equals(Model.name())) {
				displayLabel = Messages.Model;
			} else if (this.name().equals(Location.name())) {
				displayLabel = Messages.Location;
			} else if (this.name().equals(PodLabel.name())) {
				displayLabel = Messages.PodLabel;
			} else if (this.name().equals(Licensed.name())) {
				displayLabel = Messages.Licensed;
			} else if (this.name().equals(Device_Group.name())) {
				displayLabel = Messages.deviceGroups;
			} else if (this.name().equals(Status.name())) {
				displayLabel = Messages.Status;
			} else if (this.name().equals(Motion.name())) {
				displayLabel = Messages.LastMotion;
			} else if (this.name().equals(CameraLabel.name())) {
				displayLabel = Messages.CameraLabel;
			}
			return displayLabel;
		}

		public boolean isShowable() {
			return !name().equals(Motion.name());
		}
	}
	// Shared by all thumbnails; it counts activations so each newly activated thumbnail gets a
	// higher position than earlier ones until the counter wraps.
	private static int nextPosition = 0;
	ImageData imageData;
	String cameraId;
	Timer blinkTimer;
	TimerTask timertask;
	long lastImageTimestamp = 0;
	private boolean active = false;
	private final ISurveillanceService surveillanceService;
	private final IDeviceGroupService groupModel;
	private final IDeviceService deviceService;
	private final SimpleDateFormat sdf;
	// Stays -1 until the first switch to active, then holds the value from getNextPosition taken
	// at the most recent inactive-to-active change.
	private int positioned = NOT_POSITIONED;
	private final SurveillanceCamera surveillanceCamera;
	private EnumMap<Texts, String> cachedTexts;
	// Starts as the pod of the camera's device at construction and afterwards changes only through
	// setPod.
	private Pod updatedPod;
	// Timestamp of the last accepted setPod call; since it starts at 0, a pod with a timestamp of
	// 0 or less never replaces the initial one.
	private long lastPodUpdate;
	// Guards lastImageTimestamp, which the three timestamp methods read and write.
	private final Object timestampMutex = new Object();

	public Thumbnail(final String cameraId, final ISurveillanceService surveillanceService,
			final IDeviceService deviceService, final IDeviceGroupService groupModel) {
		this.cameraId = cameraId;
		this.surveillanceService = surveillanceService;
		this.deviceService = deviceService;
		this.groupModel = groupModel;
		// The camera must already be known to the service here, because its device and pod are
		// dereferenced at once; this camera also becomes the fallback for getSurveillanceCamera.
		this.surveillanceCamera = surveillanceService.getSurveillanceCamera(cameraId);
		this.updatedPod = this.surveillanceCamera.getSurveillanceDevice().getPod();
		this.sdf = new SimpleDateFormat(DATE_FORMAT);
	}

	/**
	 * 
	 * @return the entity associated with the camera
	 */
	public Pod getPod() {
		return updatedPod;
	}

	/**
	 * Replaces the entity associated with the camera if the given timestamp is
	 * newer than the last update.
	 */
	public void setPod(final Pod pod, final long timestamp) {
		// Only strictly newer timestamps win, so an equal or older update is dropped; after an
		// update at 500, a call with 500 or 400 leaves the pod unchanged.
		if (lastPodUpdate < timestamp) {
			lastPodUpdate = timestamp;
			updatedPod = pod;
		}
	}

	// Both dimensions read the stored frame, so setImageData must have supplied one before these
	// are called.
	public int getWidth() {
		return imageData.width;
	}

	public int getHeight() {
		return imageData.height;
	}

	public SurveillanceCamera getSurveillanceCamera() {
		// Prefers the camera the service currently returns for the id, so later replacements are
		// picked up, and falls back to the one captured in the constructor when the service
		// returns null.
		return surveillanceService.getSurveillanceCamera(cameraId) != null ? surveillanceService
				.getSurveillanceCamera(cameraId) : surveillanceCamera;
	}

	@Override
	public Device getDevice() {

		return getPod();
	}

	/**
	 * Returns the {@link Texts} and their associated values. The map is built
	 * on first access and reused afterwards; the last motion time is updated
	 * while the thumbnail is active.
	 * 
	 * @return
	 */
	@Override
	public Map<Texts, String> getTexts() {
		// An empty map is treated as unbuilt, so it is filled again from the current camera and
		// pod.
		if (cachedTexts == null || cachedTexts.isEmpty()) {
			this.initCachedTexts();
		}
		if (isActive()) {
			// Motion is refreshed on each call while active; when inactive, the map keeps whatever
			// motion time was last stored, or none after a rebuild, since initCachedTexts clears
			// the map.
			cachedTexts.put(Texts.Motion, sdf.format(new Date(this.getlastActivityTimeStamp())));
		}
		return cachedTexts;
	}

	public void initCachedTexts() {
		if (cachedTexts == null) {
			cachedTexts = new EnumMap<>(Texts.class);
		}
		cachedTexts.clear();
		// Address and Model come from the camera's own device and its pod, while PodLabel,
		// Location, Device_Group and Status use getPod(), which setPod may have replaced.
		final SurveillanceDevice surveillanceDevice = getSurveillanceCamera().getSurveillanceDevice();
		final Pod pod = getPod();
		final SurveillanceCamera camera = this.getSurveillanceCamera();
		// REST cameras take the host name and model from the pod; any other camera takes them from
		// the bot and its host.
		if (camera instanceof SurveillanceRestCamera) {
			cachedTexts.put(Texts.Address, surveillanceDevice.getPod().getHostName());
			cachedTexts.put(Texts.Model, surveillanceDevice.getPod().getModel() + Messages.series);
		} else {
			cachedTexts.put(Texts.Address, surveillanceDevice.getBot().getHost().getHostName());
			cachedTexts.put(Texts.Model, surveillanceDevice.getBot().getModel() + Messages.series);
		}
		cachedTexts.put(Texts.PodLabel, pod.getLabel());
		cachedTexts.put(Texts.CameraLabel, surveillanceDevice.getCamera().getLabel());
		cachedTexts.put(Texts.Location, pod.getLocation().getDisplayValue("LOCATION")); //$NON-NLS-1$
		cachedTexts.put(Texts.Licensed, getLicensed());
		cachedTexts.put(Texts.Device_Group, getDeviceGroup(pod));
		cachedTexts.put(Texts.Status, getStatus(pod));
	}

	private String getStatus(final Pod pod) {
		return pod.getStatus().isOffline() ? Messages.offline : Messages.online;

	}

	private String getLicensed() {
		String message = Messages.no;
		// license state is a set of bit flags
		final int state = getLicenseState();
		// Expired when bit 4 is set and bits 8 and 1 are both clear, otherwise yes when bit 2 is
		// set, else no. For example, state 4 gives expired, 6 also gives expired despite bit 2, 2
		// gives yes and 0 gives no.
		if ((state & 4) == 4 && (state & 8) != 8
				&& (state & 1) != 1) {
			message = Messages.expired;
		} else {
			if ((state & 2) == 2) {
				message = Messages.yes;
			}
		}
		return message;
	}

	/**
	 * Gets the formatted Device Groups containing the given device.
	 *
	 * @param device
	 * @return
	 */
	public String getDeviceGroup(final Device device) {
		// Looks up the unique groups holding the device, together with its parent bot from the
		// device service, and formats them into one string.
		return DeviceHelper.getFormattedDeviceGroupList(groupModel.getAllUniqueGroupsContainingDevice(device,
				this.deviceService.getParentBot(device)));
	}

	/**
	 * True if the camera is licensed and a usable surveillance license exists
	 * @return
	 */
	public boolean isLicensed() {
		// False whenever the camera has no settings; otherwise it needs both the camera's own
		// licensed flag and a usable service-wide license.
		if ((getSurveillanceCamera().getSurveillanceCameraSettings() != null)) {
			return (getSurveillanceCamera().getSurveillanceCameraSettings().isLicensed() && surveillanceService.hasUsableSurveillanceLicense());
		}
		return false;
	}

	public int getLicenseState() {
		int state;
		state = surveillanceService.getLicenseState();
		// Starts from the service-wide state and adds bit 2 when the camera's settings mark it
		// licensed, which getLicensed reads as the yes case.
		if (getSurveillanceCamera().getSurveillanceCameraSettings() != null) {
			if (getSurveillanceCamera().getSurveillanceCameraSettings().isLicensed()) {
				state |= 2;
			}

		}
		return state;
	}

	public String getCameraId() {
		return cameraId;
	}

	public void setCameraId(final String cameraId) {
		this.cameraId = cameraId;
	}

	/**
	 * @param width
	 *            The width to fit.
	 * @param height
	 *            The height to fit.
	 * @return a scaled image data up to the required size, maintaining ratio
	 */
	public ImageData getImageData(final int width, final int height) {
		// Comparing fitRatio/ratio with its inverse asks whether the box is relatively narrower
		// than the image. A 200x100 box and a 400x100 image give 0.5 < 2, so the width is fitted
		// and the result is 200x50. A 200x200 box and a 100x200 image give 2 < 0.5, which is
		// false, so the height is fitted and the result is 100x200.
		final double fitRatio = (double) width / height;
		final double ratio = (double) imageData.width / imageData.height;
		if (fitRatio / ratio < ratio / fitRatio) {
			return imageData.scaledTo(width, (int) (width / ratio));
		} else {
			return imageData.scaledTo((int) (height * ratio), height);
		}
	}

	public ImageData getUnscaled() {
		return imageData;
	}

	/**
	 * @param imageData
	 *            The imageData to set.
	 */
	public void setImageData(final ImageData imageData) {
		this.imageData = imageData;
	}

	@Override
	public boolean isActive() {
		if (getSurveillanceCamera().getSurveillanceCameraSettings() == null) {
			return false;
		}
		// Beyond the flag set through setActive, the pod must be online, the camera licensed in
		// its settings and a usable service-wide license present, so a thumbnail can report
		// inactive while its flag is still set.
		return active && !getPod().getStatus().isOffline()
				&& getSurveillanceCamera().getSurveillanceCameraSettings().isLicensed()
				&& surveillanceService.hasUsableSurveillanceLicense();
	}

	@Override
	public int getIdleTimeout() {
		// an idle timeout of -1 falls back to the default
		if (getSurveillanceCamera().getSurveillanceCameraSettings() != null
				&& (getSurveillanceCamera().getSurveillanceCameraSettings() == null
						|| getSurveillanceCamera().getSurveillanceCameraSettings().getIdleTimeout() != -1)) {
			return getSurveillanceCamera().getSurveillanceCameraSettings().getIdleTimeout();
		}
		// Reached when the camera has no settings or its timeout is -1.
		return 30000;
	}

	@Override
	public void setActive(final boolean active) {
		if (this.active == active) {
			// Nothing has changed
			return;
		} else if (!this.active && active) {
			// Just go via non active to active
			this.positioned = getNextPosition();
		}
		// A position is taken only on the change from inactive to active, so repeated
		// setActive(true) calls keep the same position, and deactivating leaves the old position
		// in place.
		this.active = active;
	}

	private static int getNextPosition() {
		// Resets before reaching Integer.MAX_VALUE so the pre-increment can never overflow;
		// positions therefore run from 1 upward and restart at 1.
		if (nextPosition + 2 >= Integer.MAX_VALUE) {
			nextPosition = 0;
		}
		return (++nextPosition);
	}

	public void resetLastTimeStamp() {
		synchronized (timestampMutex) {
			// With the timestamp at 0, the next updateLastTimeStamp records a time without
			// reactivating the thumbnail.
			lastImageTimestamp = 0;
		}
	}

	@Override
	public void updateLastTimeStamp() {
		synchronized (timestampMutex) {
			// A frame for an inactive thumbnail reactivates it only if an earlier frame was
			// recorded since the last reset. setActive(true) does nothing when the flag is already
			// set, as when the thumbnail is inactive only because its pod is offline.
			if (!isActive() && lastImageTimestamp != 0) {
				setActive(true);
			}
			lastImageTimestamp = System.currentTimeMillis();
		}

	}

	public long getlastActivityTimeStamp() {
		synchronized (timestampMutex) {
			return lastImageTimestamp;
		}
	}

	@Override
	public String toString() {
		// Calls getTexts, so printing a thumbnail can build the text cache and touch the camera
		// and pod.
		return super.toString() + " " + getTexts().get(Texts.PodLabel); //$NON-NLS-1$
	}

	@Override
	public int getPosition() {
		return positioned;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	@Override
	public Object getAdapter(final Class adapter) {
		// Only an exact request for Device returns the pod; asking for Pod or any other class
		// gives null here.
		return Device.class.equals(adapter) ? getPod() : null;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		if (obj instanceof Thumbnail) {
			final Thumbnail t = (Thumbnail) obj;
			// Equality and hashCode depend only on the camera id, so setCameraId must not be
			// called while the thumbnail sits in a hashed collection.
			return t.getCameraId().equals(getCameraId());
		}
		return false;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return getCameraId().hashCode();
	}
}
