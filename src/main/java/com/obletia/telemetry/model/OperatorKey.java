package com.obletia.telemetry.model;

/**
 * An operator key (MCC and MNC) held by the tracker.
 */
public class OperatorKey extends NetworkModels.OperatorId {
}
