package carrier;

import com.obletia.telemetry.model.NetworkModels;

/**
 * An operator key (MCC and MNC) held by the tracker.
 */
public class KeyBuffer extends NetworkModels.OperatorId {
}
