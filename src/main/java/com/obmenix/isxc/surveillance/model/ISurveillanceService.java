package com.obmenix.isxc.surveillance.model;

import com.obmenix.isxc.services.IStartupService;
import com.obmenix.isxc.surveillance.model.streaming.IDeviceAudioHelper;
import com.obmenix.isxc.util.LongList;
import com.obmenix.varlib.model.devices.Device;
import com.netbotz.camera.CameraMode;
import com.netbotz.camera.SurveillanceCameraSettings;
import com.netbotz.model.devices.BotAuthentication;
import com.netbotz.parser.VariableSet;
import com.netbotz.surveillance.model.AudioChunk;
import com.netbotz.surveillance.model.Clip;
import com.netbotz.surveillance.model.ClipTag;
import com.netbotz.surveillance.model.Query;
import com.netbotz.surveillance.model.SurveillanceCamera;
import com.netbotz.surveillance.model.SurveillanceDevice;
import com.netbotz.util.Pair;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.ImageData;

public interface ISurveillanceService
	extends IStartupService {
	/**
	 * Flag to indicate that a normal surveillance license is present.
	 */
	public static final int NORMAL_LICENSES_PRESENT = 0x01;

	/**
	 * Flag to indicate that the surveillance license grants a usable camera.
	 */
	public static final int CAMERA_LICENSED = 0x02;

	/**
	 * Flag to indicate that an invalid surveillance license is present.
	 */
	public static final int INVALID_LICENSE = 0x04;

	/**
	 * Flag to indicate that an active trial surveillance license is present.
	 */
	public static final int ACTIVE_TRIAL_LICENSE = 0x08;

	/**
	 * Flag to indicate that surveillance licenses are not present.
	 */
	public static final int NO_LICENSES_PRESENT = 0x10;

	/** XVGA mode. */
	public final CameraMode MODE_XVGA = new CameraMode("XVGA", "1280x1024", 1280, 1024); //$NON-NLS-1$ //$NON-NLS-2$

	/** EVGA mode. */
	public final CameraMode MODE_EVGA = new CameraMode("EVGA", "1024x768", 1024, 768); //$NON-NLS-1$ //$NON-NLS-2$

	/** SVGA mode. */
	public final CameraMode MODE_SVGA = new CameraMode("SVGA", "800x600", 800, 600); //$NON-NLS-1$ //$NON-NLS-2$

	/** VGA mode. */
	public final CameraMode MODE_VGA = new CameraMode("VGA", "640x480", 640, 480); //$NON-NLS-1$ //$NON-NLS-2$

	/** QVGA mode. */
	public final CameraMode MODE_QVGA = new CameraMode("QVGA", "320x240", 320, 240); //$NON-NLS-1$ //$NON-NLS-2$

	/** QQVGA mode. */
	public final CameraMode MODE_QQVGA = new CameraMode("QQVGA", "160x120", 160, 120); //$NON-NLS-1$ //$NON-NLS-2$

	/** Array of all <code>CameraMode</code>s from lowest to highest quality. */
	public static final CameraMode[] CAMERA_MODES = new CameraMode[] {
		MODE_QQVGA, MODE_QVGA, MODE_VGA, MODE_SVGA, MODE_EVGA, MODE_XVGA
	};

	/**
	 * Get the maximum number of allowed license keys. If this number is 0 each
	 * camera requires its own license otherwise any camera will work.
	 * 
	 * @return the total number of licenses supplied by the model.
	 */
	public int getNumberOfAvailableLicenses();

	/**
	 * Get an integer that represents the current licensing state of the model.
	 * This can be used in conjunction with other bit fields to retrieve effects
	 * of the currently added licenses.
	 * 
	 * @return an integer representing the current licensing state of the model.
	 */
	public int getLicenseState();

	/**
	 * Check if the model has a license that will imply that a real (non-trial)
	 * active surveillance license key is present for the model.
	 * 
	 * @return true if a non-trial, active surveillance license is present
	 *         otherwise false is returned.
	 */
	public boolean hasUsableSurveillanceLicense();

	/**
	 * Get the camera associated with a specified path.
	 * 
	 * @param path
	 *            path of the camera to retrieve
	 * @return a camera associated with the specified path otherwise <code>null</code>
	 *         if there is no camera in the model
	 */
	public SurveillanceCamera getSurveillanceCamera(String path);

	public void setCameraSettings(SurveillanceDevice bot, SurveillanceCameraSettings scs);

	/**
	 * Set the cameras settings to something appropriate for use in the live
	 * viewer.
	 * 
	 * @param cameras
	 *            a collection of pairs of cameras with a new surveillance
	 *            camera settings object to be set onto the bot.
	 */
	public void setCameraSettings(Collection<Pair<SurveillanceCamera, SurveillanceCameraSettings>> cameras);

	/**
	 * Update the surveillance cameras that are in the model to match those
	 * specified. The camera with the same path in the model will have its
	 * surveillance camera value updated to match the new camera's settings.
	 * 
	 * @param cameras
	 *            the collection of cameras to change the surveillance camera
	 *            values in camera model
	 */
	public void updateSurveillanceCameras(Collection<SurveillanceCamera> cameras);

	/**
	 * Process a locked camera.
	 * 
	 * @param state
	 *            the locked state for the user
	 * @param user
	 *            the user that's locking the camera
	 * @param bot
	 *            the bot that the camera is associated with
	 */
	public void lockCameraUser(int state, String user, SurveillanceDevice bot);

	/**
	 * Process a unlocked camera.
	 * 
	 * @param state
	 *            the locked state for the user
	 * @param user
	 *            the user that's locking the camera
	 * @param bot
	 *            the bot that the camera is associated with
	 */
	public void unlockCameraUser(int state, String user, SurveillanceDevice bot);

	/**
	 * Retrieve the model's set of thumbnails currently in cache.
	 * 
	 * @return a map containing the thumbnails keyed on the device associated
	 *         with the thumbnail keyed on the devices device ID. If the
	 *         returning map size is 0 there are no thumbnails available in the
	 *         model at this time.
	 */
	public Map<String, Thumbnail> getThumbnails();

	/**
	 * Retrieve the model's set of thumbnails currently in cache for the
	 * specified list of devices.
	 * 
	 * @param devices
	 *            the collection of devices to retrieve thumbnails for.
	 * @return a map containing the thumbnails keyed on the device associated
	 *         with the thumbnail keyed on the devices device ID. If the
	 *         returning map size is 0 there are no thumbnails available in the
	 *         model at this time.
	 */
	public Map<String, Thumbnail> getThumbnails(Collection<Device> devices);

	/**
	 * Add a listener to the model that will be notified if a new thumbnail is
	 * received.
	 * 
	 * @param listener
	 *            a non-null listener that will be notified if a thumbnail is
	 *            received by model.
	 */
	public void addThumbnailUpdateListener(IThumbnailUpdateListener listener);

	/**
	 * Remove the given thumbnail update listener from the model.
	 * 
	 * @param listener
	 *            listener to remove.
	 */
	public void removeThumbnailUpdateListener(IThumbnailUpdateListener listener);

	/**
	 * Start the thumbnail downloads.
	 */
	public void startThumbnails();

	/**
	 * Stop the thumbnail downloads.
	 */
	public void stopThumbnails();

	/**
	 * retrieves a unique set of tags that are in use
	 * 
	 * @return a unique set of tags, or an empty collection
	 */
	public Collection<String> getAllTags();

	/**
	 * Update a particular clip's tag playing in the clip player.
	 * 
	 * @param clipTags
	 *            a map of CameraClips mapped to tags that are to be associated
	 *            with them
	 */
	public void updateTag(Map<CameraClip, ClipTag> clipTags);

	/**
	 * Cancel any clip population.
	 */
	public void cancelClipsPopulation();

	/**
	 * Get an {@link ImageData} of the clip associated with a specified camera.
	 * 
	 * @param clip
	 *            a non-null clip to retrieve the poster clip for.
	 * @param camera
	 *            the poster clip's camera's model.
	 * @return the camera's associated poster clip. This clip will not be in
	 *         "limbo" but can be directly used by others.
	 */
	public ImageData getClipPreviewImage(Clip clip, SurveillanceCamera camera);

	/**
	 * Get an {@link ImageData} of the clip associated with a specified camera.
	 * 
	 * @param clip
	 *            a non-null clip to retrieve the poster clip for.
	 * @param camera
	 *            the poster clip's camera's model.
	 * @param block
	 *            if set the poster clip won't be returned until the full clip
	 *            has been downloaded
	 * @return the camera's associated poster clip. This clip will not be in
	 *         "limbo" and can be directly used by others
	 */
	public ImageData getClipPreviewImage(Clip clip, SurveillanceCamera camera, boolean block);

	/**
	 * Perform a search for clips on the specified list of surveillance bots.
	 * Currently this assumes that the bots do exist in the IXC model.
	 * 
	 * @param owner
	 *            the owner of the call for populate clips. This owner will ignore any
	 *            clip list updates that originate from the call of the populate
	 *            clips method. It is advised to provide a reference here if you
	 *            plan on using the organized clip list manager right after this
	 *            call.
	 * @param devices
	 *            the devices to search for clips on
	 * @param query
	 *            the query to use for search for clips
	 */
	public void populateClips(Object owner, Collection<SurveillanceDevice> devices, Query query);

	/**
	 * Delete the clips specified in the collection of clips.
	 * 
	 * @param clips
	 *            A collection of all the clips that we wish to delete.
	 */
	public void deleteClips(Collection<Clip> clips);

	/**
	 * <p>
	 * Allows the client module to actively start streaming audio chunks. This
	 * will ask for a collection of chunks based on the specific times within
	 * the offset collection.
	 * </p>
	 * 
	 * @param device
	 *            The device to retrieve the audio streams from.
	 * @param offsetTimes
	 *            The offset times that we wish to ask the bot for.
	 * @return An ordered and complete AudioChunk list.
	 */
	public List<AudioChunk> getAudioChunks(SurveillanceDevice device, LongList offsetTimes);

	/**
	 * register a listener for receiving surveillance events.
	 * 
	 * @param listener
	 *            surveillance listener
	 * 
	 */
	public void addSurveillanceListener(ISurveillanceListener listener);

	/**
	 * remove a listener for receiving surveillance events
	 * 
	 * @param listener
	 *            surveillance listener
	 */
	public void removeSurveillanceListener(ISurveillanceListener listener);

	/**
	 * register a listener for receiving surveillance license events.
	 * 
	 * @param listener
	 *            surveillance license listener.
	 */
	public void addSurveillanceLicenseListener(ISurveillanceLicenseListener listener);

	/**
	 * remove a listener for receiving surveillance license events.
	 * 
	 * @param listener
	 *            surveillance license listener.
	 */
	public void removeSurveillanceLicenseListener(ISurveillanceLicenseListener listener);

	/**
	 * Add a listener to the model that will be notified when clips are
	 * added/removed from the model.
	 * 
	 * @param listener
	 *            the listener to add to the model.
	 */
	public void addSurveillanceClipListener(ISurveillanceClipListener listener);

	/**
	 * Removes the provided clip listener.
	 * 
	 * @param listener
	 *            The listener to remove.
	 */
	public void removeSurveillanceClipListener(ISurveillanceClipListener listener);

	/**
	 * Find the next mode from the specified <code>CameraMode</code> from the
	 * list of camera modes.
	 * 
	 * @param mode
	 *            the mode to find the next mode from
	 * @return the next <code>CameraMode</code> from the specified mode.
	 */
	public CameraMode getNext(CameraMode mode);

	/**
	 * Find the previous mode from the specified <code>CameraMode</code> from
	 * the list of camera modes.
	 * 
	 * @param mode
	 *            the mode to find the previous mode from
	 * @return the previous <code>CameraMode</code> from the specified mode.
	 */
	public CameraMode getPrevious(CameraMode mode);

	public IDeviceAudioHelper getAudioHelper(final int type, final SurveillanceDevice bot);

	public ISurveillanceCacheLoader getSurveillanceCacheLoader(
			SurveillanceDevice bot,
			boolean isAudioEnabled,
			boolean isPTZEnabled);

	/**
	 * returns bot Authentication for the provided bot at the datasource provided
	 */
	public BotAuthentication getBotAuthentication(SurveillanceDevice bot, int dataSource);

	/**
	 * Returns the device vars associated with the bot.
	 * 
	 */
	public VariableSet getDeviceVars(SurveillanceDevice bot);

}
