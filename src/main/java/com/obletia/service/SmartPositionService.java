/*
 * Runs a positioning engine and a measurement tracer on a Handler, driven by integer-coded
 * messages from client Messengers, and relays their events back to every registered client.
 * handleMessage creates the SmartPositionManager and MeasurementTracer on the first message that
 * passes the availability check. It then dispatches start (1), stop (2), register (3), unregister
 * (4), user data (5), mode change (101), feedback (201) and measurement results (202). Start wires
 * both listeners and launches a refresh task and a battery monitor; the monitor can stop and
 * restart the engine from accumulated usage. The listeners and the handler share the clients list
 * and the tracer's cell tracker.
 */
package com.obletia.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.obletia.util.Clock;
import com.obletia.util.MessageFactory;
import com.obletia.util.PeriodicTask;
import com.obletia.tracer.MeasurementTracer;
import com.obletia.tracer.TracerListener;
import com.obletia.telemetry.radio.Settings;
import com.obletia.tracer.core.TracerSession;
import com.obletia.telemetry.model.SampleRecord;
import com.obletia.telemetry.model.NetworkModels;
import com.obletia.telemetry.model.CellTracker;
import com.obletia.location.SmartLocation;
import com.obletia.position.SmartPositionListener;
import com.obletia.position.SmartPositionManager;
import com.obletia.position.SmartPositionTypes.Mode;
import com.obletia.location.LocationSource.Provider;
import com.obletia.position.SmartPositionTypes.State;
import com.obletia.client.MeasurementResult;
import com.obletia.client.ReleaseInfo;
import com.obletia.client.ServiceFeedback;

import java.util.ArrayList;

public final class SmartPositionService extends Handler {

	/**
	 * Refreshes the position source and updates the tracer, backing off by one minute per run up
	 * to ten minutes; if delay holds 30000 ms, the next runs come after 90000, then 150000 ms, and
	 * never more than 600000 ms apart.
	 */
	private final class RefreshTask extends PeriodicTask {
		/**
		 * Set from Clock.now() when the engine starts and on each run.
		 */
		long lastRefresh = 0;

		@Override
		public final void run() {
			// A run that fires after the stop message has cleared started returns without
			// rescheduling, so the cycle ends there.
			if (!started) return;

			lastRefresh = Clock.now();

			positionSource.refresh();

			tracer.update();

			schedule(Math.min(delay + 60 * 1000, 600 * 1000));
		}
	}

	/**
	 * Every minute decides from battery state whether the engine may run, and clears accumulated
	 * usage when the battery is full or charging above 90%.
	 */
	private final class BatteryMonitor extends PeriodicTask {

		@Override
		public final void run() {
			// A negative maxUsage means no usage limit. The engine is left as it is and the
			// check repeats every minute.
			if (tracer.limits.maxUsage < 0) {
				schedule(60 * 1000);
				return;
			}

			final IntentFilter filter = new IntentFilter(
					Intent.ACTION_BATTERY_CHANGED);
			// With a null receiver, registerReceiver returns the current sticky battery intent
			// without registering anything.
			final Intent intent = context.registerReceiver(null, filter);

			// Without a battery intent the defaults give an unknown status, which is neither
			// charging nor full, and a charge of 0. The usage limit then applies.
			final int status = intent != null ? intent.getIntExtra(
					BatteryManager.EXTRA_STATUS, -1) : BatteryManager.BATTERY_STATUS_UNKNOWN;
			final int level = intent != null ? intent.getIntExtra(
					BatteryManager.EXTRA_LEVEL, -1) : 0;
			final int scale = intent != null ? intent.getIntExtra(
					BatteryManager.EXTRA_SCALE, -1) : 1;
			// Worked example: level 45 and scale 50 give 0.9, which is not above 0.9, so charging
			// does not reset usage; 46 of 50 gives 0.92 and does. A scale of 0 yields a charge of
			// 0.
			final float charge = scale != 0 ? ((float) level / scale) : 0;

			boolean stop = false;
			boolean reset = false;

			if (status == BatteryManager.BATTERY_STATUS_CHARGING
					|| status == BatteryManager.BATTERY_STATUS_FULL) {
				// usage is only reset once the battery is (nearly) full
				reset = status == BatteryManager.BATTERY_STATUS_FULL
						|| charge > 0.9;
			} else {
				// Only while discharging can accumulated usage reaching the limit stop the
				// engine. Charging always lets it run again.
				final long total = positionSource.usage.total();
				final long maxUsage = tracer.limits.maxUsage;
				// The comparison is inclusive: a total of 3600 against a maxUsage of 3600 already
				// stops the engine.
				if (total >= maxUsage) {
					stop = true;
				}
			}

			// The start branch runs on every cycle that does not stop, including cycles where
			// everything is already running.
			if (stop) {
				refreshTask.stop();
				positionSource.stop();
				tracer.stop();
			} else {
				// Start goes in the reverse order of stop: tracer, then position source, then
				// refresh task.
				tracer.start();
				positionSource.start();
				refreshTask.restart();
			}

			if (reset) {
				// reset(0) can leave the meter stopped, so whether it was running is read first
				// and it is resumed only in that case.
				final boolean running = positionSource.usage.isRunning();
				positionSource.usage.reset(0);
				if (running) {
					positionSource.usage.start();
				}
			}

			// Rescheduled whatever the outcome, so polling continues while the engine is stopped
			// and charging can start it again.
			schedule(60 * 1000);
		}
	}

	/**
	 * Turns tracer events into client messages with codes 301 to 305; traffic rates are packed by
	 * ServiceMessage.create.
	 */
	private final TracerListener tracerListener = new TracerListener() {

		@SuppressWarnings("unchecked")
		@Override
		public final void onPosition(final SmartLocation location) {
			// Broadcast removes clients whose binder has died.
			final Message message = MessageFactory.create(303);

			final Bundle data = message.getData();
			data.putParcelable("smartlocation", location);
			broadcast(clients, message);
		}

		@Override
		public final void onRelease(final ReleaseInfo.ProbeResult reason) {
			final Message message = MessageFactory.create(302);

			final Bundle data = message.getData();
			data.putInt("releasecause", reason.cause());
			broadcast(clients, message);
		}

		@Override
		public final void onProbeStart() {
			final Message message = MessageFactory.create(301);

			broadcast(clients, message);
		}

		@Override
		public final void onDownlinkTraffic(final long peakRate, final long averageRate) {
			final Message message = ServiceMessage.create(304, peakRate, averageRate);

			broadcast(clients, message);
		}

		@Override
		public final void onUplinkTraffic(final long peakRate, final long averageRate) {
			final Message message = ServiceMessage.create(305, peakRate, averageRate);

			broadcast(clients, message);
		}
	};

	/**
	 * Feeds each location into the tracer's cell tracker when the session is enabled, then
	 * broadcasts the location to clients in every case.
	 */
	private final SmartPositionListener positionListener = new SmartPositionListener() {

		@SuppressWarnings("unchecked")
		@Override
		public final void onLocation(final SmartLocation location) {
			final TracerSession session = tracer.session;
			boolean trace = false;

			if (session.enabled) {
				final CellTracker tracker = session.cellTracker;
				tracker.checkSessionExpiry();
				tracker.location.set(location);

				if (tracker.matchedConfig != null) {
					// Worked example: an accuracy of 80 against a maxAccuracy of 50 invalidates
					// the location, so counters are flushed instead of sampled.
					if (tracker.location.isValid()
							&& (tracker.location.getAccuracy() > tracker.matchedConfig.maxAccuracy
									|| tracker.location.isStale())) {
						tracker.location.invalidate();
					}

					if (!tracker.location.isValid()) {
						tracker.flushCounters();
					} else {
						// close the session once the device has moved too far away from it
						if (tracker.activeSession != null) {
							final SampleRecord area = tracker.activeSession;
							final SmartLocation last = tracker.location;
							final float distance;
							if (last == null) {
								distance = Float.MAX_VALUE;
							} else {
								final float[] results = new float[3];
								// distanceBetween writes the distance in meters to results[0]; the
								// other slots receive bearings.
								Location.distanceBetween(last.getLatitude(),
										last.getLongitude(), area.smplLat,
										area.smplLon, results);
								distance = results[0];
							}

							// Worked example: with maxDistance 500, a device 620 m from the
							// session's sample point closes the session, and the check below opens
							// a new one when activeSession or currentCell is null.
							if (distance > tracker.matchedConfig.maxDistance) {
								tracker.closeSession();
							}
						}

						if (tracker.activeSession == null
								|| tracker.currentCell == null) {
							tracker.openSession();
						}

						if (tracker.currentCell != null) {
							tracker.currentCell.speed
									.onSample(tracker.location);
							tracker.currentCell.qposNet
									.onSample(tracker.location);
							tracker.currentCell.qposGps
									.onSample(tracker.location);
						}

						// Only valid locations inside a matched config reach the tracer listener
						// as code 303.
						trace = true;
					}
				}
			}

			if (trace) {
				tracer.listener.onPosition(location);
			}

			broadcast(clients, ServiceMessage.create(location));
		}

		@SuppressWarnings("unchecked")
		@Override
		public final void onFix(final Provider source, final Location location) {
			final Message message = MessageFactory.create(104);

			final Bundle data = message.getData();
			data.putParcelable("location", location);

			broadcast(clients, message);
		}

		@SuppressWarnings("unchecked")
		@Override
		public final void onStateChanged(final State state, final Mode mode) {
			// Sends the manager's current state and mode fields rather than the callback
			// arguments.
			broadcast(clients, ServiceMessage.create(positionSource.state,
					positionSource.mode));
		}
	};

	/**
	 * Client Messengers, kept unique by binder on registration; broadcast drops those whose binder
	 * is dead.
	 */
	private final ArrayList<Messenger> clients;

	private SmartPositionManager positionSource;

	private final RefreshTask refreshTask;
	private final BatteryMonitor batteryTask;

	private final Context context;
	private MeasurementTracer tracer;

	/**
	 * Guards the start and stop messages against repeats and ends the refresh cycle once cleared.
	 */
	private boolean started;

	public SmartPositionService(final Context context) {
		this.context = context;

		this.started = false;

		this.clients = new ArrayList<Messenger>();

		this.refreshTask = new RefreshTask();
		this.batteryTask = new BatteryMonitor();
	}

	@Override
	public final void handleMessage(final Message message) {
		// When unavailable, every message is dropped, including stop, and nothing is created.
		if (!ObletiaService.isAvailable(context)) return;

		if (positionSource == null) {
			positionSource = new SmartPositionManager(context,
					"com.obletia.service.smartposition");
		}

		if (tracer == null) {
			tracer = new MeasurementTracer(context, "com.obletia.service.meastracer");
		}

		// Wraps the raw message for the code checks and payload accessors below.
		final ServiceMessage msg = new ServiceMessage();
		msg.message = message;

		// start the engine
		if (msg.is(1)) {
			if (started) return;
			started = true;

			tracer.start();
			tracer.listener = tracerListener;

			positionSource.start();
			positionSource.listener = positionListener;
			positionSource.applyMode();
			positionSource.selectSource(positionSource.config.source);

			refreshTask.lastRefresh = Clock.now();
			// The first refresh runs 30 seconds after start.
			refreshTask.schedule(30 * 1000);

			// A zero delay makes the first battery check run right away, so an exhausted usage
			// limit can stop the engine just after it starts.
			batteryTask.setDelay(0);
			batteryTask.start();

			broadcast(clients, ServiceMessage.create(positionSource.state,
					positionSource.mode));

			return;
		}

		// stop the engine
		if (msg.is(2)) {
			if (!started) return;

			batteryTask.stop();
			refreshTask.stop();

			positionSource.stop();
			tracer.stop();

			started = false;

			broadcast(clients, ServiceMessage.create(positionSource.state,
					positionSource.mode));

			return;
		}

		// change the positioning mode
		if (msg.is(101)) {
			final Mode mode = msg.mode();
			if (positionSource.mode != mode) {
				positionSource.mode = mode;
				positionSource.applyMode();
				// The mode is written to the editor only when preferences exist, while
				// savePreferences is called either way.
				if (positionSource.preferences != null) {
					positionSource.editor.putInt("SmartPositionMode",
							Mode.toInt(positionSource.mode));
				}
				positionSource.savePreferences();

				if (positionSource.state != State.OFF) {
					// Only a running engine (state not OFF) is sent back to WAIT_SOURCE; the state
					// is nulled first so the transition starts from no state.
					positionSource.state = null;
					positionSource.setState(State.WAIT_SOURCE);
				}
			}
			return;
		}

		// register a client
		if (msg.is(3)) {
			final Messenger client = msg.client();

			int i;
			// Searches by binder from the end; i ends at -1 only when no entry matches, so a
			// binder is added once.
			for (i = clients.size() - 1; i >= 0; --i) {
				if (clients.get(i).getBinder().equals(client.getBinder()))
					break;
			}

			if (i < 0) {
				clients.add(client);
			}

			// A client that registers again is not added twice but still receives the current
			// state, mode and source.
			sendTo(client, ServiceMessage.create(positionSource.state,
					positionSource.mode));
			sendTo(client,
					ServiceMessage.create(positionSource.config.source));

			return;
		}

		// unregister a client
		if (msg.is(4)) {
			final Messenger client = msg.client();

			// Removes every entry with the client's binder; iterating backwards keeps the
			// remaining indices valid after each removal.
			for (int i = clients.size() - 1; i >= 0; --i) {
				if (clients.get(i).getBinder().equals(client.getBinder())) {
					clients.remove(i);
				}
			}
			return;
		}

		// store user data for the tracer
		if (msg.is(5)) {
			final Settings settings = tracer.settings;
			final String data = msg.body().getString("user_data");
			settings.userData = data;
			settings.save();

			return;
		}

		// feedback for the current cell
		if (msg.is(201)) {
			// The class loader must be set before getParcelable so the Bundle can unmarshal
			// ServiceFeedback.
			msg.body().setClassLoader(ServiceFeedback.class.getClassLoader());
			final ServiceFeedback feedback = msg.body().getParcelable(
					"feedback");

			final TracerSession session = tracer.session;
			if (!session.enabled) return;

			final CellTracker tracker = session.cellTracker;
			tracker.checkSessionExpiry();
			if (tracker.currentCell == null || !tracker.isReady()) return;

			final NetworkModels.EnumNameCodec codec = tracker.currentCell.fb;
			// The stored feedback is replaced when its type differs or at least 10 s have passed;
			// for the same type, feedback at 9999 ms after the stored one is kept out, at 10000 ms
			// it replaces it. lastFeedback must already be non-null.
			if (feedback.type() != codec.lastFeedback.type()
					|| feedback.timestamp() >= codec.lastFeedback.timestamp()
							+ (10 * 1000)) {
				codec.lastFeedback = feedback;
				codec.parseKey(feedback.type().toString());
			}

			boolean registerFeedback = false;
			switch (feedback.type()) {
			case CALL_NO_ACCESS:
			case CALL_DROPPED:
				registerFeedback = true;
				break;

			default:
				break;
			}

			// Only no-access and dropped calls are counted, and only while the call probe allows
			// it and connectivity is active.
			if (registerFeedback && tracker.callProbe.claimFeedback(true)
					&& tracker.callProbe.connectivity.isActive()) {

				final String cellKey = tracker.callProbe.label;

				// currentCell is switched to the cell named by the call probe's label; if the
				// active session has no such cell it becomes null and nothing is counted.
				tracker.currentCell = tracker.activeSession.cells
						.get(cellKey);

				if (tracker.currentCell != null) {
					tracker.currentCell.callDropUsr.add(1);
				}
			}
		}

		// measurement result for the current cell
		if (msg.is(202)) {
			msg.body().setClassLoader(MeasurementResult.class.getClassLoader());
			final MeasurementResult measurement = msg.body().getParcelable(
					"measurement");

			final TracerSession session = tracer.session;
			if (!session.enabled) return;

			final CellTracker tracker = session.cellTracker;

			tracker.checkSessionExpiry();
			if (tracker.currentCell == null || !tracker.isReady()) return;

			// Only download, upload and ping results update the current cell; other types are
			// ignored.
			switch (measurement.type()) {
			case MEAS_DOWNLOAD:
				tracker.currentCell.fbDnld.update(measurement);
				break;

			case MEAS_UPLOAD:
				tracker.currentCell.fbUpld.update(measurement);
				break;

			case MEAS_PING_TIME:
				tracker.currentCell.fbPing.update(measurement);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Each client receives its own copy of the message, since one Message object can be sent only
	 * once; iterating backwards keeps indices valid when dead clients are removed.
	 */
	private static void broadcast(final ArrayList<Messenger> list,
			final Message message) {
		for (int i = list.size() - 1; i >= 0; --i) {
			final Message msg = MessageFactory.create(message);
			if (!sendTo(list.get(i), msg)) {
				list.remove(i);
			}
		}
	}

	/**
	 * Returns true whenever the binder is alive, even if send throws, and false only for a dead
	 * binder.
	 */
	private static boolean sendTo(final Messenger client, final Message message) {
		if (client.getBinder().isBinderAlive()) {
			try {
				client.send(message);
			} catch (final RemoteException e) {
				// delivery failures are ignored; the client stays registered
			}

			return true;
		}

		return false;
	}
}
