/*
 * Stand-in for the ISX Central client, doing the host's part and no more: starts the server
 * stand-in, logs in, makes the Display on its own thread, registers the services it hands in,
 * gets ISurveillanceService through the plug-in's factory, hands it its dependencies in loadAfter()
 * order, loads the model on the UI thread, registers the plug-in's adapter factory and runs the
 * event loop. main prints what the loaded model holds, then unloads and exits.
 */
package standin.client;

import com.netbotz.net.url.Http;
import com.netbotz.net.url.HttpHints;
import com.netbotz.net.url.HttpResult;
import com.netbotz.surveillance.model.SurveillanceCamera;
import com.netbotz.surveillance.model.SurveillanceDevice;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.device.camera.ICameraService;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.eventsystem.ServerEventHandler;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.settings.model.license.ILicenseService;
import com.obmenix.isxc.surveillance.model.ISurveillanceService;
import com.obmenix.isxc.surveillance.model.Thumbnail;
import com.obmenix.isxc.surveillance.model.internal.SurveillanceAdapterFactory;
import com.obmenix.isxc.surveillance.model.internal.SurveillanceServiceFactory;
import com.obmenix.varlib.model.usergroup.IUser;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.eclipse.core.internal.runtime.AdapterManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

import standin.server.IsxServer;

public class StandInClient {
	/** Setting naming the user the client logs in as. */
	public static final String USER_SETTING = "isxc.user";

	public final IsxServer server;
	public final Display display;
	public final ClientWorkbench workbench = new ClientWorkbench();
	public final ISurveillanceService service;

	@SuppressWarnings("rawtypes")
	private StandInClient() throws IOException {
		server = IsxServer.start();
		login(System.getProperty(USER_SETTING, "admin"));
		display = Display.getDefault();
		SiteServices siteServices = new SiteServices(server.site);
		workbench.registerService(ILicenseService.class, new RefusingLicenseService());
		workbench.registerService(IDeviceService.class, siteServices);
		workbench.registerService(IDeviceGroupService.class, siteServices);
		workbench.registerService(ICameraService.class, siteServices);
		workbench.registerServiceFactory(ISurveillanceService.class, new SurveillanceServiceFactory());
		PlatformUI.setWorkbench(workbench);
		service = (ISurveillanceService) workbench.getService(ISurveillanceService.class);
		for (Class dependency : service.loadAfter()) {
			service.addModelDependency(dependency, workbench.getService(dependency));
		}
		service.loadModel();
		SurveillanceAdapterFactory adapters = new SurveillanceAdapterFactory();
		AdapterManager.getDefault().registerAdapters(adapters, Thumbnail.class);
		AdapterManager.getDefault().registerAdapters(adapters, SurveillanceCamera.class);
		AdapterManager.getDefault().registerAdapters(adapters, SurveillanceDevice.class);
	}

	/** Starts the client on the calling thread, which becomes the UI thread. */
	public static StandInClient start() throws IOException {
		return new StandInClient();
	}

	/** Logs in to the server as the user: keeps the session id and the user for the plug-in. */
	public void login(String user) throws IOException {
		HttpHints hints = new HttpHints(server.getHost().createURL("/nbc/login"));
		hints.addParameter("user", user);
		HttpResult result = Http.execute(hints);
		try {
			if (!result.isSuccess()) {
				throw new IOException("Login refused for " + user);
			}
			ObjectInputStream in = new ObjectInputStream(result.getInputStream());
			ServerEventHandler.getInstance().setSessionId((String) in.readObject());
			ServerConnectionData.getInstance().login(server.getHost(), (IUser) in.readObject());
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		} finally {
			result.close();
		}
	}

	/** Runs the event loop until the condition holds or the time is up; @return the condition. */
	public boolean runEventLoop(BooleanSupplier until, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!until.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		return until.getAsBoolean();
	}

	public void stop() {
		service.unloadModel();
		PlatformUI.setWorkbench(null);
		server.stop();
	}

	public static void main(String[] args) throws IOException {
		StandInClient client = start();
		client.runEventLoop(() -> false, 1000);
		System.out.println("Surveillance model loaded on " + client.server.getHost() + ": "
				+ client.service.getTaskMessage());
		System.out.println("Licence state " + client.service.getLicenseState() + ", usable "
				+ client.service.hasUsableSurveillanceLicense() + ", available licences "
				+ client.service.getNumberOfAvailableLicenses());
		for (Thumbnail thumbnail : client.service.getThumbnails().values()) {
			System.out.println("Thumbnail " + thumbnail.getCameraId() + " " + thumbnail.getUnscaled().width + "x"
					+ thumbnail.getUnscaled().height + ", licensed " + thumbnail.isLicensed());
			for (Map.Entry<Thumbnail.Texts, String> text : thumbnail.getTexts().entrySet()) {
				System.out.println("  " + text.getKey().getDisplayLabel() + ": " + text.getValue());
			}
		}
		client.stop();
		client.display.dispose();
		System.exit(0);
	}
}
