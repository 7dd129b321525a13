package com.obletia.service;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import com.obletia.location.LocationSource.Provider;
import com.obletia.location.SmartLocation;
import com.obletia.position.SmartPositionTypes.Mode;
import com.obletia.position.SmartPositionTypes.State;
import com.obletia.util.MessageFactory;

/**
 * Reads an incoming message and builds the outgoing ones. Outgoing codes: 102 state and mode
 * (arg1 State ordinal, arg2 Mode.toInt), 103 source (arg1 ordinal), 105 every location
 * ("smartlocation"), 304/305 downlink/uplink traffic (peak rate in "up", average in "down").
 */
final class ServiceMessage {
	public Message message;

	ServiceMessage() {
	}

	boolean is(int code) {
		return this.message.what == code;
	}

	/**
	 * The mode of code 101, carried in arg1 as Mode.toInt.
	 */
	Mode mode() {
		return Mode.fromInt(this.message.arg1);
	}

	Messenger client() {
		return this.message.replyTo;
	}

	Bundle body() {
		return this.message.getData();
	}

	static Message create(int code, long peakRate, long averageRate) {
		final Message message = MessageFactory.create(code);
		message.getData().putLong("up", peakRate);
		message.getData().putLong("down", averageRate);
		return message;
	}

	static Message create(SmartLocation location) {
		final Message message = MessageFactory.create(105);
		message.getData().putParcelable("smartlocation", location);
		return message;
	}

	static Message create(State state, Mode mode) {
		final Message message = MessageFactory.create(102);
		message.arg1 = state.ordinal();
		message.arg2 = Mode.toInt(mode);
		return message;
	}

	static Message create(Provider source) {
		final Message message = MessageFactory.create(103);
		message.arg1 = source.ordinal();
		return message;
	}
}
