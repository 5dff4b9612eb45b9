package com.obmenix.isxc.surveillance.model.internal;

import com.obmenix.isxc.device.model.device.IBotModelListener;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.device.camera.ICameraService;
import com.obmenix.isxc.device.model.group.IDeviceGroupModelListener;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.license.LicenseKey;
import com.obmenix.isxc.logging.Logger;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.services.AbstractStartupService;
import com.obmenix.isxc.settings.model.license.ILicenseService;
import com.obmenix.isxc.surveillance.model.CameraClip;
import com.obmenix.isxc.surveillance.model.IDisplayPictures;
import com.obmenix.isxc.surveillance.model.IImageHandler;
import com.obmenix.isxc.surveillance.model.ISurveillanceCacheLoader;
import com.obmenix.isxc.surveillance.model.ISurveillanceClipListener;
import com.obmenix.isxc.surveillance.model.ISurveillanceLicenseListener;
import com.obmenix.isxc.surveillance.model.ISurveillanceListener;
import com.obmenix.isxc.surveillance.model.ISurveillanceService;
import com.obmenix.isxc.surveillance.model.IThumbnailUpdateListener;
import com.obmenix.isxc.surveillance.model.Messages;
import com.obmenix.isxc.surveillance.model.SessionUtils;
import com.obmenix.isxc.surveillance.model.Thumbnail;
import com.obmenix.isxc.surveillance.model.internal.requesters.DeleteClipRequester;
import com.obmenix.isxc.surveillance.model.internal.requesters.EditClipTagRequester;
import com.obmenix.isxc.surveillance.model.internal.requesters.GetAudioChunksRequester;
import com.obmenix.isxc.surveillance.model.internal.requesters.GetClipPreviewRequester;
import com.obmenix.isxc.surveillance.model.internal.requesters.GetQueriesRequester;
import com.obmenix.isxc.surveillance.model.internal.requesters.LockCameraUserRequester;
import com.obmenix.isxc.surveillance.model.internal.requesters.RunQueryRequester;
import com.obmenix.isxc.surveillance.model.internal.requesters.SetCameraSettingsRequester;
import com.obmenix.isxc.surveillance.model.internal.requesters.SwitchSensorInfoRequester;
import com.obmenix.isxc.surveillance.model.internal.requesters.UnlockCameraUserRequester;
import com.obmenix.isxc.surveillance.model.picturegetters.ThumbnailPictureGetter;
import com.obmenix.isxc.surveillance.model.requesters.GetLiveCameraRequester;
import com.obmenix.isxc.surveillance.model.streaming.IDeviceAudioHelper;
import com.obmenix.isxc.util.IPAddress;
import com.obmenix.isxc.util.LongList;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.devices.Pod;
import com.netbotz.camera.CameraMode;
import com.netbotz.camera.SurveillanceCameraSettings;
import com.netbotz.event.EventChannel;
import com.netbotz.event.EventChannelListener;
import com.netbotz.model.devices.BotAuthentication;
import com.netbotz.parser.VariableSet;
import com.netbotz.surveillance.model.AudioChunk;
import com.netbotz.surveillance.model.Clip;
import com.netbotz.surveillance.model.ClipTag;
import com.netbotz.surveillance.model.Query;
import com.netbotz.surveillance.model.QueryClipSplit;
import com.netbotz.surveillance.model.QueryDate;
import com.netbotz.surveillance.model.QueryExpression;
import com.netbotz.surveillance.model.SurveillanceCamera;
import com.netbotz.surveillance.model.SurveillanceClipList;
import com.netbotz.surveillance.model.SurveillanceDevice;
import com.netbotz.util.Pair;
import com.netbotz.xfer.events.LicenseChangeEvent;
import com.netbotz.xfer.events.SurveillanceDeviceEvent;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * 
 * This class is responsible for maintaining surveillance cameras, thumbnails, and current bot
 * clips. It is also the kick-off point for requesting clips from the server and managing clip
 * tags and individual video streams.
 * 
 */

public class SurveillanceService extends AbstractStartupService implements ISurveillanceService,
		IImageHandler, IDisplayPictures, EventChannelListener {

	/** The set thumbnail width. */
	private static final int THUMBNAIL_WIDTH = 320;

	/** The set thumbnail height. */
	private static final int THUMBNAIL_HEIGHT = 240;

	/** The default image color for thumbnails. */
	private static final Color BLACK = Display.getDefault().getSystemColor(SWT.COLOR_BLACK);

	/** The map of current surveillance cameras. */
	private Map<String, SurveillanceCamera> cameras;

	/** The thumbnail map. */
	private Map<String, Thumbnail> thumbnails;

	/** The images. */
	private Map<String, Image> images;

	/** The device group model. */
	private IDeviceGroupService groupModel;

	/** The license service. */
	private ILicenseService licenseService;

	/** The current list of clips that have been requested from the server. */
	private List<SurveillanceClipList> currentlyRequestedClips;

	/** The image data defaulted to a black image. */
	private ImageData defaultImageData;

	/** The thumbnail picture getter. */
	private ThumbnailPictureGetter thumbnailPictureGetter;

	/** Holds all the thumbnail update listeners. */
	private Collection<IThumbnailUpdateListener> thumbnailListeners;

	/** Device service used for callbacks to the bot model. */
	private IDeviceService deviceService;

	/** Callback for when bots are added, edited, or removed. **/
	private DeviceMapObserver deviceMapObserver;

	/** Callback for when device groups are added, edited, or removed. **/
	private DeviceGroupModelObserver deviceGroupModelObserver;

	/** The default black image. Used for the thumbnails. */
	private Image blankImage;

	/** Used in allowing the user to cancel the clip load. */
	private RunQueryRequester rqr;

	/** Listeners for changes in surveillance as a whole service. */
	private final List<ISurveillanceListener> surveillanceListeners = new ArrayList<ISurveillanceListener>();

	/** Listeners for changes in a surveillance license. */
	private final List<ISurveillanceLicenseListener> surveillanceLicenseListeners = new ArrayList<ISurveillanceLicenseListener>();

	/** Listeners for changes in any surveillance clips. */
	private final List<ISurveillanceClipListener> surveillanceClipListeners = new ArrayList<ISurveillanceClipListener>();

	/**
	 * The queue for all the updates being fired to the system.
	 */
	private final LinkedBlockingQueue<Thumbnail> thumbnailUpdatesQueue = new LinkedBlockingQueue<Thumbnail>();

	/**
	 * Temporary collection for all the thumbnail updates that are collected the queue.
	 */
	private Collection<Thumbnail> thumbnailUpdatesCollection;

	/**
	 * The timer used for scheduling the thumbnail updates.
	 */
	private final Timer thumbnailUpdateTimer = new Timer("thumbnail update poll");

	/**
	 * The scheduled task used for collecting and firing the thumbnail updates at regular
	 * intervals.
	 */
	private final TimerTask thumbnailUpdateTimerTask = new ThumbnailUpdateTimerTask();

	/**
	 * One second in milliseconds.
	 */
	private static final int ONE_SECOND = 1000;

	/**
	 * Keeps the license check thread running.
	 */
	private volatile boolean runLicenseThread;

	/**
	 * Variable used to indicate that a license event has been received from the server by the
	 * runLicenseThread.
	 */
	public volatile boolean receivedLicenseEvent;

	/**
	 * Boolean to indicate that thumbnails have been started via startThumbnails.
	 */
	private boolean thumbnailsStarted = false;

	/**
	 * Keeps the reinitialize thread running.
	 */
	private volatile boolean runReinitializeThread;

	/** Indicator that the server has changed requiring the model to be reloaded. */
	private volatile boolean doReinitialize;

	public boolean loadModel() {

		licenseService = (ILicenseService) PlatformUI.getWorkbench().getService(
				ILicenseService.class);

		deviceService = (IDeviceService) getModelDependencies().get(IDeviceService.class);
		deviceMapObserver = new DeviceMapObserver();
		deviceService.addBotModelListener(deviceMapObserver);

		groupModel = (IDeviceGroupService) getModelDependencies().get(IDeviceGroupService.class);
		deviceGroupModelObserver = new DeviceGroupModelObserver();
		groupModel.addDeviceGroupModelListener(deviceGroupModelObserver);

		currentlyRequestedClips = new ArrayList<SurveillanceClipList>();
		// A concurrent queue lets the timer thread iterate listeners while others are added or
		// removed.
		thumbnailListeners = new ConcurrentLinkedQueue<IThumbnailUpdateListener>();
		// The picture getter must exist before initialize, because addCamera registers every
		// device with it.
		thumbnailPictureGetter = new ThumbnailPictureGetter();
		thumbnailPictureGetter.registerDisplay(this);
		// Starts immediately and then fires every second at a fixed rate on the timer's own
		// thread.
		thumbnailUpdateTimer.scheduleAtFixedRate(thumbnailUpdateTimerTask, 0, ONE_SECOND);
		initialize();
		runLicenseThread = true;
		Thread licenseCheckThread = new Thread(new LicenseEventThread());
		licenseCheckThread.start();
		runReinitializeThread = true;
		Thread reinitializeThread = new Thread(new ReinitializeThread());
		reinitializeThread.start();

		// Subscribing last means events are handled only after the model, threads and timer are in
		// place.
		EventChannel.getInstance().subscribe(this);

		return true;
	}

	/**
	 * Initializes the surveillance cameras from the device model.
	 */
	private void initialize() {
		// Cameras are rebuilt from scratch, but thumbnails are kept so existing thumbnails and
		// their image data survive a reinitialize.
		if (cameras == null) {
			cameras = new ConcurrentHashMap<String, SurveillanceCamera>();
		} else {
			cameras.clear();
		}
		if (thumbnails == null) {
			thumbnails = new ConcurrentHashMap<String, Thumbnail>();
		}
		if (images == null) {
			images = new ConcurrentHashMap<String, Image>();
		} else {
			// Images are disposed before the map is cleared, since dropping them without dispose
			// would leak native resources.
			clearImages();
			images.clear();
		}

		if (defaultImageData == null) {
			defaultImageData = setupDefaultImageData();
		}

		List<SurveillanceCamera> cameralist = new ArrayList<SurveillanceCamera>();

		ICameraService cameraService = (ICameraService) PlatformUI.getWorkbench().getService(
				ICameraService.class);

		Collection<SurveillanceCamera> serviceCameras = cameraService.getCameras();
		if (serviceCameras != null && !serviceCameras.isEmpty()) {
			cameralist.addAll(serviceCameras);
		}

		/*
		 * Add the cameras in this list to the stored map of currently obtained cameras.
		 */
		for (SurveillanceCamera surveillanceCamera : cameralist) {
			addCamera(surveillanceCamera);
		}

		// Thumbnails whose id matches no current camera are collected first and removed after the
		// loop, leaving only ids of cameras in this pass.
		List<String> thumbnailsRemoved = new ArrayList<String>();
		for (String tid : thumbnails.keySet()) {
			boolean found = false;
			for (SurveillanceCamera c : cameralist) {
				if (c.getSurveillanceDevice().getCameraId().equals(tid)) {
					found = true;
				}
			}
			if (!found) {
				thumbnailsRemoved.add(tid);
			}
		}
		for (String id : thumbnailsRemoved) {
			thumbnails.remove(id);
		}
	}

	@Override
	public int getNumberOfAvailableLicenses() {
		return licenseService.getCount() - licenseService.getUsedCount();
	}

	@Override
	public boolean hasUsableSurveillanceLicense() {
		boolean usable = false;
		int state = getLicenseState();
		// The state is 1 or 8 for a usable license; the expired state 4 matches neither bit, so it
		// is unusable.
		if ((state & 1) == 1) {
			usable = true;
		} else if ((state & 8) == 8) {
			usable = true;
		}
		return usable;
	}

	@Override
	public int getLicenseState() {
		int state = 0;
		// Expired takes precedence over trial, so exactly one of 4, 8 or 1 is returned.
		if (licenseService.isExpired()) {
			state = 4;
		} else if (licenseService.isTrial()) {
			state = 8;
		} else {
			state = 1;
		}
		return state;
	}

	private void reinitialize() {
		boolean running = thumbnailPictureGetter.isRunning();
		if (running) {
			thumbnailPictureGetter.stop();
		}
		initialize();

		// When the getter was stopped here or thumbnails were never started, it restarts only if
		// thumbnails were started and at least one camera is licensed.
		if (!running || !thumbnailsStarted) {
			/*
			 * Allow thumbnails to be started if the license is still available.
			 */
			boolean anyLicensed = false;
			for (SurveillanceCamera survCamera : cameras.values()) {
				if (survCamera.getSurveillanceCameraSettings().isLicensed()) {
					anyLicensed = true;
					break;
				}
			}
			if (anyLicensed && thumbnailsStarted) {
				thumbnailPictureGetter.start();
			}
		} else {
			/*
			 * If thumbnails were running, then start them again.
			 */
			thumbnailPictureGetter.start();
		}
		notifySurveillanceListeners();
	}

	/**
	 * The device group and device services must load first, since loadModel reads both from its
	 * dependencies.
	 */
	public List<Class> loadAfter() {
		return Arrays.asList(new Class[] { IDeviceGroupService.class, IDeviceService.class });
	}

	/**
	 * This method is used during initialization to map surveillance cameras to their
	 * corresponding thumbnails.
	 * 
	 * @param camera
	 *            The surveillance camera.
	 */
	private void addCamera(SurveillanceCamera camera) {
		String cameraId = camera.getSurveillanceDevice().getCameraId();

		cameras.put(cameraId, camera);

		// An existing thumbnail is reused with its image; only a new one starts from the black
		// default image.
		Thumbnail t = thumbnails.get(cameraId);
		if (t == null) {
			/*
			 * Create a new thumbnail and map it to the camera, so the thumbnail can always be
			 * found by its camera id.
			 */
			t = new Thumbnail(cameraId, this, deviceService, groupModel);
			t.setImageData(defaultImageData);
		}
		// The timestamp is reset and texts re-cached even for reused thumbnails, since the camera
		// and device data may have changed.
		t.resetLastTimeStamp();
		t.initCachedTexts();
		thumbnails.put(cameraId, t);

		/*
		 * Registers the surveillance device with the thumbnail picture getter so it can be
		 * monitored and updated accordingly.
		 */
		thumbnailPictureGetter.registerDevice(camera.getSurveillanceDevice());
		for (IThumbnailUpdateListener listener : thumbnailListeners) {
			listener.textUpdate(t);
		}
	}

	/**
	 * Used to setup the default black image upon curating the thumbnails to send them to any
	 * displays that might be using them.
	 * 
	 * @return ImageData of a blank image.
	 */
	private ImageData setupDefaultImageData() {
		// Disposes any previous blank image before replacing it, so at most one exists.
		if (blankImage != null) {
			blankImage.dispose();
		}
		blankImage = new Image(Display.getDefault(), THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT);
		GC gc = new GC(blankImage);
		gc.setBackground(BLACK);
		gc.fillRectangle(0, 0, THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT);
		gc.dispose();
		return blankImage.getImageData();
	}

	/**
	 * Returns a surveillance camera by its camera id.
	 */
	@Override
	public SurveillanceCamera getSurveillanceCamera(String cameraId) {
		return cameras.get(cameraId);
	}

	@Override
	public void setCameraSettings(SurveillanceDevice device,
			SurveillanceCameraSettings cameraSettings) {
		SetCameraSettingsRequester scsr = new SetCameraSettingsRequester(cameraSettings,
				ServerConnectionData.getInstance().getHost());
		scsr.add(device);
		scsr.run();
	}

	@Override
	public void lockCameraUser(int windowId, String sessionId, SurveillanceDevice device) {
		LockCameraUserRequester lcur = new LockCameraUserRequester(device, sessionId, windowId,
				ServerConnectionData.getInstance().getHost());
		lcur.run();
	}

	@Override
	public void unlockCameraUser(int viewPartId, String sessionId,
			SurveillanceDevice surveillanceDevice) {
		UnlockCameraUserRequester unlcur = new UnlockCameraUserRequester(surveillanceDevice,
				sessionId, viewPartId, ServerConnectionData.getInstance().getHost());
		unlcur.run();
	}

	@Override
	public void setCameraSettings(
			Collection<Pair<SurveillanceCamera, SurveillanceCameraSettings>> camerasAndSettings) {
		// Each camera gets its own request, run one after another on the calling thread.
		for (Pair<SurveillanceCamera, SurveillanceCameraSettings> cameraAndSettings : camerasAndSettings) {
			SetCameraSettingsRequester scsr = new SetCameraSettingsRequester(
					cameraAndSettings.second, ServerConnectionData.getInstance().getHost());
			scsr.add(cameraAndSettings.first.getSurveillanceDevice());
			scsr.run();
		}
	}

	@Override
	public Image getImage(String cameraId) {
		/*
		 * If the requested image is disposed return null so it can be recreated.
		 */
		if (images.get(cameraId) != null && images.get(cameraId).isDisposed()) {
			return null;
		}
		if (images.get(cameraId) == null) {

			// The blank image is disposed by clearImages and stopThumbnails, so it is rebuilt on
			// demand here.
			if (blankImage.isDisposed()) {
				setupDefaultImageData();
			}
			return blankImage;
		}
		return images.get(cameraId);
	}

	@Override
	public void startThumbnails() {
		/*
		 * Makes sure thumbnails are not already being monitored or being watched.
		 */
		if (!thumbnailPictureGetter.isRunning()) {
			// Has no effect while the getter already runs; otherwise every timestamp is reset
			// before it starts.
			thumbnailsStarted = true;
			for (Thumbnail t : thumbnails.values()) {
				t.resetLastTimeStamp();
			}
			thumbnailPictureGetter.start();
		}
	}

	@Override
	public void stopThumbnails() {
		/*
		 * null safe and if thumbnail picture getter is running, stop it.
		 */
		if (thumbnailPictureGetter != null && thumbnailPictureGetter.isRunning()) {
			thumbnailPictureGetter.stop();
			thumbnailsStarted = false;
		}

		// Images are cleared even when the getter was not running; thumbnailsStarted is reset only
		// when it was.
		clearImages();
	}

	@Override
	public void updateImageData(String cameraId, SurveillanceDevice survDevice, ImageData imageData) {
		// An id without a thumbnail is ignored and fires nothing.
		Thumbnail currentThumbnail = thumbnails.get(cameraId);
		if (currentThumbnail != null) {
			currentThumbnail.setImageData(imageData);
			currentThumbnail.updateLastTimeStamp();
			fireThumbnailUpdate(currentThumbnail);
		}
	}

	private void clearImages() {
		for (Image image : images.values()) {
			image.dispose();
		}
		images.clear();
		if (blankImage != null) {
			blankImage.dispose();
		}
	}

	@Override
	public void addThumbnailUpdateListener(IThumbnailUpdateListener listener) {
		thumbnailListeners.add(listener);
	}

	@Override
	public void removeThumbnailUpdateListener(IThumbnailUpdateListener listener) {
		thumbnailListeners.remove(listener);
	}

	/**
	 * Sends updates to the listeners. Any objects that has subscribed will be sent an update when
	 * this is called.
	 * 
	 * @param thumbnail
	 */
	private void fireThumbnailUpdate(Thumbnail thumbnail) {
		// Each update reaches listeners twice: once now through update, and once batched by the
		// timer through timedUpdate.
		thumbnailUpdatesQueue.add(thumbnail);
		for (IThumbnailUpdateListener listener : thumbnailListeners) {
			listener.update(thumbnail);
		}
	}

	@Override
	public Map<String, Thumbnail> getThumbnails() {
		// This is a read-only view of the live map, so it reflects later additions and removals.
		return Collections.unmodifiableMap(thumbnails);
	}

	@Override
	public void populateClips(Object target, Collection<SurveillanceDevice> devices, Query query) {
		/*
		 * If a query has been previously requested, clear the list and send another query request
		 */
		currentlyRequestedClips.clear();
		// Listeners receive the same list instance, now empty; the add notification later passes
		// it again after the query fills it.
		notifyRemoveForSurveillanceClipListeners(currentlyRequestedClips);

		try {
			rqr = new RunQueryRequester(this, devices, query, ServerConnectionData.getInstance()
					.getHost());
			// run is synchronous here; rqr is kept in a field so cancelClipsPopulation can stop it
			// from another thread.
			rqr.run();
			notifyAddForSurveillanceClipListeners(currentlyRequestedClips);
			notifySurveillanceListeners();
		} catch (Exception e) {
			/*
			 * We get here on an interrupt if user cancels thread.
			 */
		}
	}

	@Override
	public void cancelClipsPopulation() {
		// Before the first query rqr is null and cancelling has no effect.
		if (rqr != null) {
			rqr.cancel();
		}
	}

	@Override
	public void deleteClips(Collection<Clip> clipsToDelete) {
		Clip[] clips = clipsToDelete.toArray(new Clip[0]);
		DeleteClipRequester dcr = new DeleteClipRequester(clips, ServerConnectionData.getInstance()
				.getHost());
		dcr.run();
		// Clips are removed locally only when the server reports success, but listeners are
		// notified in either case with the full current list.
		if (dcr.isSuccess()) {
			for (SurveillanceClipList scl : currentlyRequestedClips) {
				Iterator<Clip> iterator = scl.iterator();
				while (iterator.hasNext()) {
					Clip clip = iterator.next();
					if (clipsToDelete.contains(clip)) {
						iterator.remove();
					}
				}
			}
		}
		notifyRemoveForSurveillanceClipListeners(currentlyRequestedClips);
	}

	/*
	 * As Clip transfers are received they are added to the currentlyRequestedClips. The listeners
	 * are notified when the transfers complete.
	 */
	private void handleXmlRequestCallback(RunQueryRequester req, Object obj) {
		SurveillanceClipList incomingclips = (SurveillanceClipList) obj;
		SurveillanceDevice incomingdevice = incomingclips.getSurveillanceDevice();
		/*
		 * In the individual tag phase only the tag of the single returned clip is refreshed.
		 */
		if (req.isIndividualTagPhase()) {
			// A result with zero or several clips leaves every tag unchanged.
			if (incomingclips.size() == 1) {
				updateTagInClip(incomingdevice, incomingclips.iterator().next().getTag());
			}
			// Only the first callback after the phase is set is treated as a tag refresh; later
			// callbacks on the same requester append to the requested clips.
			req.setIsIndividualTagPhase(false);
		} else {
			currentlyRequestedClips.add(incomingclips);
		}
	}

	public String getTaskMessage() {
		return Messages.loadingSurveillanceModel;
	}

	public void unloadModel() {
		EventChannel.getInstance().unsubscribe(this);
		deviceService.removeBotModelListener(deviceMapObserver);
		groupModel.removeDeviceGroupModelListener(deviceGroupModelObserver);
		stopThumbnails();
		// The worker threads see these flags after their current sleep, so they may run up to 5
		// more seconds.
		runLicenseThread = false;
		runReinitializeThread = false;
		thumbnailUpdateTimer.cancel();
	}

	/*
	 * Event handler for transfer events
	 */
	private void handleEventChannel(SurveillanceDeviceEvent ev) {
		// Type 1 sets both flags directly on the calling thread; other types set doReinitialize on
		// the UI thread and only while the workbench runs.
		if (ev.getEventType() == 1) {
			receivedLicenseEvent = true;
			doReinitialize = true;
		} else {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					if (PlatformUI.isWorkbenchRunning()) {
						doReinitialize = true;
					}
				}
			});
		}
	}

	private void handleEventChannel(LicenseChangeEvent event) {
		final LicenseKey key = event.getLicense();
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (PlatformUI.isWorkbenchRunning()) {
					doReinitialize = true;
					// Here the key carried by the event is passed on, not the one read from the
					// license service.
					notifySurveillanceLicenseListeners(key);
				}
			}
		});
	}

	/**
	 * Listens for changes in the surveillance devices.
	 * 
	 */
	private class DeviceMapObserver implements IBotModelListener {

		/*
		 * Observes any changes to the pods that would require the list of available thumbnails to
		 * be updated.
		 */
		public void botsAdded(final Map<String, Device> devices, long timestamp) {
			// syncExec blocks the caller until the UI thread has checked the devices.
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					if (PlatformUI.isWorkbenchRunning()) {
						for (Device device : devices.values()) {
							// Only devices whose parent bot is not the server itself trigger a
							// reinitialize; one such device is enough.
							if (!deviceService.getServer().equals(deviceService.getParentBot(device))) {
								doReinitialize = true;
								break;
							}
						}
						return;
					}
				}
			});
		}

		/**
		 * Runs on the caller's thread, unlike botsAdded and botsRemoved.
		 */
		public void botsChanged(Map<String, Device> devices, long timestamp) {
			/*
			 * For each changed pod with a thumbnail, update the pod and the cached text of the
			 * thumbnail and notify the listeners that it is updated.
			 */
			Map<String, Thumbnail> thumbs = getThumbnails(devices.values(), true, timestamp);
			for (Map.Entry<String, Thumbnail> entry : thumbs.entrySet()) {
				Thumbnail t = entry.getValue();
				t.initCachedTexts();
				fireThumbnailUpdate(t);
			}
		}

		public void botsRemoved(final Map<String, Device> devices, long timestamp) {
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					if (PlatformUI.isWorkbenchRunning()) {
						for (Device device : devices.values()) {
							if (!deviceService.getServer().equals(deviceService.getParentBot(device))) {
								doReinitialize = true;
								break;
							}
						}
						return;
					}
				}
			});
		}

	}

	@Override
	public Map<String, Thumbnail> getThumbnails(Collection<Device> devices) {
		// Passing false means the pod is never updated, so the -1 timestamp is not used.
		return getThumbnails(devices, false, -1);
	}

	private Map<String, Thumbnail> getThumbnails(Collection<Device> devices, boolean updatePod,
			long timestamp) {
		Map<String, Thumbnail> thumbs = new HashMap<String, Thumbnail>();
		for (Device device : devices) {
			// Scans every thumbnail for every device; only Pod devices can match, compared by pod
			// id.
			for (Map.Entry<String, Thumbnail> entry : getThumbnails().entrySet()) {
				Thumbnail thumb = entry.getValue();
				if (device instanceof Pod && thumb.getPod().getId().equals(device.getId())) {
					if (updatePod) {
						// The pod and timestamp are updated in place, so callers of botsChanged
						// see the same thumbnail objects changed.
						thumb.setPod((Pod) device, timestamp);
					}
					thumbs.put(entry.getKey(), entry.getValue());
				}
			}
		}
		// The result is an unmodifiable copy keyed by camera id; an empty or Pod-free input gives
		// an empty map.
		return Collections.unmodifiableMap(thumbs);
	}

	@Override
	public void updateTag(final Map<CameraClip, ClipTag> deviceTags) {
		/*
		 * Edits the tag and runs a query for each camera clip separately, so each edit has its
		 * own success state.
		 */
		try {
			// Runs on the UI thread without a cancel button, one monitor step per tag.
			PlatformUI.getWorkbench().getProgressService()
					.run(false, false, new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) throws InvocationTargetException,
								InterruptedException {
							monitor.beginTask(Messages.updatingClipTags, deviceTags.size());
							// One single-element set is reused for each clip, so each edit and
							// query targets exactly one device.
							Collection<SurveillanceDevice> updateOne = new HashSet<SurveillanceDevice>(
									1);
							for (CameraClip updateDevice : deviceTags.keySet()) {
								updateOne.clear();
								updateOne.add(updateDevice.getCamera().getSurveillanceDevice());
								ClipTag updatedTag = deviceTags.get(updateDevice);
								EditClipTagRequester editing = new EditClipTagRequester(updateOne,
										updatedTag, ServerConnectionData.getInstance().getHost());
								editing.run();
								/*
								 * If the edit succeeded, query the clip again to refresh its tag.
								 */
								if (editing.isSuccess()) {
									// New client query
									Query q = new Query();
									// Limit to the time span of the tag.
									QueryDate qdate = new QueryDate();
									qdate.setType(QueryDate.TYPE_RANGE);
									qdate.setStartTime(updatedTag.getStartTime());
									qdate.setStopTime(updatedTag.getStopTime());
									q.setDate(qdate);
									// Include any search
									QueryExpression quex = QueryExpression.createSearchExpression("",
											-1);
									q.setExpression(quex);
									QueryClipSplit qcs = new QueryClipSplit();
									qcs.setType(3);
									q.setClipSplit(qcs);

									RunQueryRequester runQueryRequester = new RunQueryRequester(
											SurveillanceService.this, updateOne, q,
											ServerConnectionData.getInstance().getHost());
									// Marks this requester so its first result refreshes a tag
									// instead of adding clips.
									runQueryRequester.setIsIndividualTagPhase(true);
									runQueryRequester.run();
								}
								monitor.worked(1);
							}
							monitor.done();
						}
					});
		} catch (InvocationTargetException e) {
			Logger.getInstance().logError("Unable to update the clip tags", e.getCause());
		} catch (InterruptedException e) {
		}
	}

	private void updateTagInClip(SurveillanceDevice surveillanceDevice, ClipTag tag) {
		for (SurveillanceClipList cliplist : currentlyRequestedClips) {
			for (Clip clip : cliplist) {
				long clipStartTime = clip.getStartTime();
				// Clips are matched by start time and camera id; each match sends its own update
				// notification, so one tag can notify more than once.
				if (tag.getStartTime() == clipStartTime
						&& cliplist.getSurveillanceDevice().getCameraId().equals(
								surveillanceDevice.getCameraId())) {
					clip.setTag(tag);
					notifyUpdateForSurveillanceClipListeners(currentlyRequestedClips);
				}
			}
		}
	}

	@Override
	public ImageData getClipPreviewImage(Clip clip, SurveillanceCamera camera) {
		return getClipPreviewImage(clip, camera, false);
	}

	@Override
	public ImageData getClipPreviewImage(Clip clip, SurveillanceCamera camera, boolean isExport) {

		ImageData imgd = null;
		// setup request to get preview
		final GetClipPreviewRequester gcpr = new GetClipPreviewRequester(clip, camera
				.getSurveillanceDevice().getCameraId(),
				ServerConnectionData.getInstance().getHost(), isExport);

		Runnable run = new Runnable() {

			@Override
			public void run() {
				gcpr.run();

			}
		};
		Thread t = new Thread(run);
		t.setName("GetClipPreviewRequester");
		t.start();

		// if complete, imageBytes should be set
		byte[] bytes = null;
		// Waits at most 10 × 25 ms, about 250 ms, for the background request; an interrupt ends
		// the wait early and counts as no image.
		for (int i = 0; i < 10; i++) {
			try {
				Thread.sleep(25);
				bytes = gcpr.getImageBytes();
				if (bytes != null)
					break;
			} catch (InterruptedException e) {
				break;
			}
		}
		// A null or empty byte array means no preview in time, so the request is cancelled and
		// null is returned.
		if (bytes != null && bytes.length > 0) {
			imgd = new ImageData(new ByteArrayInputStream(bytes));
		} else {
			gcpr.cancel();
		}

		return imgd;
	}

	@Override
	public Collection<String> getAllTags() {
		List<String> tags = new ArrayList<String>();
		GetQueriesRequester gqr = new GetQueriesRequester(ServerConnectionData.getInstance()
				.getHost());
		gqr.run();
		// Never returns null; no keywords gives an empty list, otherwise it is sorted.
		if (gqr.getKeywords() != null) {
			tags.addAll(gqr.getKeywords());
			Collections.sort(tags);
		}
		return tags;
	}

	@Override
	public void updateSurveillanceCameras(Collection<SurveillanceCamera> configuredCameraList) {
		// Only replaces or adds camera entries; thumbnails and picture getter registrations are
		// untouched.
		for (SurveillanceCamera surveillanceCamera : configuredCameraList) {
			String cameraId = surveillanceCamera.getSurveillanceDevice().getCameraId();
			cameras.put(cameraId, surveillanceCamera);
		}
	}

	@Override
	public BotAuthentication getBotAuthentication(SurveillanceDevice sd, int windowId) {
		GetLiveCameraRequester glcr = new GetLiveCameraRequester(ServerConnectionData.getInstance()
				.getHost(), sd, SessionUtils.newSessionId(), ServerConnectionData.getInstance()
				.getUser().getUsername(), IPAddress.getLocalHost(), windowId);
		glcr.run();

		return glcr.getBotAuthentication();
	}

	@Override
	public VariableSet getDeviceVars(SurveillanceDevice sd) {
		SwitchSensorInfoRequester ssir = new SwitchSensorInfoRequester(sd.getBot().getHost(), sd
				.getPod().getId());
		ssir.run();
		return ssir.getVariableSet();
	}

	private class DeviceGroupModelObserver implements IDeviceGroupModelListener {

		/**
		 * Adding a group changes no thumbnail text here, so it is ignored.
		 */
		public void deviceGroupAdded(DeviceGroup group) {
		}

		public void deviceGroupRemoved(DeviceGroup group) {
			handleEvent();
		}

		public void deviceGroupUpdated(DeviceGroup group, Collection<String> devicesAdded,
				Collection<String> devicesRemoved) {
			handleEvent();
		}

		private void handleEvent() {
			// Texts are re-cached on the caller's thread, but updates are fired later on the UI
			// thread.
			if (!thumbnails.isEmpty()) {
				for (Thumbnail thumbnail : thumbnails.values()) {
					thumbnail.initCachedTexts();

				}

				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						if (PlatformUI.isWorkbenchRunning()) {

							for (Thumbnail thumbnail : thumbnails.values()) {
								fireThumbnailUpdate(thumbnail);
							}
						}
					}
				});

			}
		}
	}

	private void notifyAddForSurveillanceClipListeners(List<SurveillanceClipList> clips) {
		for (ISurveillanceClipListener listener : surveillanceClipListeners) {
			listener.surveillanceClipsAdded(clips);
		}
	}

	private void notifyRemoveForSurveillanceClipListeners(List<SurveillanceClipList> clips) {
		for (ISurveillanceClipListener listener : surveillanceClipListeners) {
			listener.surveillanceClipsRemoved(clips);
		}
	}

	private void notifyUpdateForSurveillanceClipListeners(List<SurveillanceClipList> clips) {
		for (ISurveillanceClipListener listener : surveillanceClipListeners) {
			listener.surveillanceClipsUpdated(clips);
		}
	}

	private void notifySurveillanceLicenseListeners(LicenseKey key) {
		for (ISurveillanceLicenseListener listener : surveillanceLicenseListeners) {
			listener.surveillanceLicenseUpdated(key);
		}
	}

	private void notifySurveillanceListeners() {
		for (ISurveillanceListener listener : surveillanceListeners) {
			listener.surveillanceUpdate();
		}
	}

	@Override
	public void addSurveillanceLicenseListener(ISurveillanceLicenseListener listener) {
		// Adding a listener already present has no effect, so it is notified once per event.
		if (!surveillanceLicenseListeners.contains(listener)) {
			surveillanceLicenseListeners.add(listener);
		}
	}

	@Override
	public void removeSurveillanceLicenseListener(ISurveillanceLicenseListener listener) {
		if (surveillanceLicenseListeners.contains(listener)) {
			surveillanceLicenseListeners.remove(listener);
		}
	}

	@Override
	public void addSurveillanceClipListener(ISurveillanceClipListener listener) {
		if (!surveillanceClipListeners.contains(listener)) {
			surveillanceClipListeners.add(listener);
		}
	}

	@Override
	public void removeSurveillanceClipListener(ISurveillanceClipListener listener) {
		if (surveillanceClipListeners.contains(listener)) {
			surveillanceClipListeners.remove(listener);
		}
	}

	@Override
	public void addSurveillanceListener(ISurveillanceListener listener) {
		if (!surveillanceListeners.contains(listener)) {
			surveillanceListeners.add(listener);
		}
	}

	@Override
	public void removeSurveillanceListener(ISurveillanceListener listener) {
		if (surveillanceListeners.contains(listener)) {
			surveillanceListeners.remove(listener);
		}
	}

	@Override
	public CameraMode getNext(CameraMode currentCameraMode) {
		boolean found = false;
		// Returns the mode after the given one; the last mode, or one not in the list, returns
		// itself. For modes A, B, C: next of B is C, next of C is C.
		for (CameraMode mode : ISurveillanceService.CAMERA_MODES) {
			if (found)
				return mode;
			if (mode.equals(currentCameraMode))
				found = true;
		}
		return currentCameraMode;
	}

	@Override
	public CameraMode getPrevious(CameraMode currentCameraMode) {
		boolean found = false;
		// Walks the modes backwards; the first mode, or one not in the list, returns itself. For
		// modes A, B, C: previous of B is A, previous of A is A.
		for (int i = CAMERA_MODES.length - 1; i > -1; i--) {
			CameraMode cameraMode = CAMERA_MODES[i];
			if (found)
				return cameraMode;
			if (cameraMode.equals(currentCameraMode))
				found = true;
		}
		return currentCameraMode;
	}

	@Override
	public List<AudioChunk> getAudioChunks(SurveillanceDevice device, LongList times) {
		GetAudioChunksRequester req = new GetAudioChunksRequester(device, times,
				ServerConnectionData.getInstance().getHost());
		req.run();
		return req.getAudioChunks();
	}

	@Override
	public IDeviceAudioHelper getAudioHelper(int viewPartId, SurveillanceDevice surveillanceDevice) {
		return new DeviceAudioHelper(viewPartId, surveillanceDevice);
	}

	@Override
	public ISurveillanceCacheLoader getSurveillanceCacheLoader(SurveillanceDevice sd,
			boolean preloadSizes, boolean getSignatures) {
		return new SurveillanceCacheLoader(sd, preloadSizes, getSignatures);
	}

	/**
	 * Listens for any calls from the thumbnail updates queue. These calls are collected every
	 * second, and then pushed to the listeners at once and cleared from the queue.
	 * 
	 */
	private class ThumbnailUpdateTimerTask extends TimerTask {

		@Override
		public void run() {
			// An empty queue fires nothing, so listeners see no empty batches.
			if (!thumbnailUpdatesQueue.isEmpty()) {
				thumbnailUpdatesCollection = new LinkedList<Thumbnail>();
				// Draining moves every queued thumbnail into a new list, so each batch is handed
				// over once and a thumbnail updated twice in a second appears twice.
				thumbnailUpdatesQueue.drainTo(thumbnailUpdatesCollection);
				for (IThumbnailUpdateListener listener : thumbnailListeners) {
					listener.timedUpdate(thumbnailUpdatesCollection);
				}
			}
		}

	}

	private class LicenseEventThread implements Runnable {

		@Override
		public void run() {

			while (runLicenseThread) {
				// The flag is cleared before notifying, so events during the 5 second sleep
				// produce one notification with the service's current key.
				if (receivedLicenseEvent) {
					receivedLicenseEvent = false;
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							if (PlatformUI.isWorkbenchRunning()) {
								notifySurveillanceLicenseListeners(licenseService.getLicenseKey());
							}
						}
					});
				}

				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
				}
			}
		}

	}

	private class ReinitializeThread implements Runnable {

		@Override
		public void run() {

			while (runReinitializeThread) {
				// The flag is cleared before the UI work is queued, so an event that arrives while
				// reinitialize runs schedules one more pass; several events within one 5 second
				// poll collapse into a single pass.
				if (doReinitialize) {
					doReinitialize = false;
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							if (PlatformUI.isWorkbenchRunning()) {
								reinitialize();
								// This check runs after reinitialize and does not look at
								// licensing, so a started getter is running again after every pass
								// whenever thumbnails were started.
								if (!thumbnailPictureGetter.isRunning() && thumbnailsStarted) {
									thumbnailPictureGetter.start();
								}
							}
						}
					});
				}

				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
				}
			}
		}

	}

}
