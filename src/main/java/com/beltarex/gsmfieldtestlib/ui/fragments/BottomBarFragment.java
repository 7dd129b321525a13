/*
 * Shows a bottom status bar with a warning line and either a single text line or a row of cell
 * fields (network type, cell id, area code, RSSI, RSRP) for one phone. Three callbacks feed it:
 * the app's service state, changes to the set of phones, and location updates. Each callback
 * stores what it brings and calls refresh(), which rebuilds the whole bar from the current service
 * state, the stored phone and the stored location. Listeners exist only between onResume() and
 * onPause(), so refresh() runs only while the views bound in onCreateView() exist. onResume()
 * itself does not call refresh(), so the bar keeps its layout state until the first callback
 * arrives.
 */
package com.beltarex.gsmfieldtestlib.ui.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.ServiceState;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.beltarex.gsmfieldtestlib.AppPreferences;
import com.beltarex.gsmfieldtestlib.CCMApplication;
import com.beltarex.gsmfieldtestlib.location.LocationTracker;
import com.beltarex.gsmfieldtestlib.model.CellSignal;
import com.beltarex.gsmfieldtestlib.telephony.CellStateListener;
import com.beltarex.gsmfieldtestlib.telephony.SignalStateDispatcher;
import com.beltarex.gsmfieldtestlib.service.CCMService;
import com.beltarex.gsmfieldtestlib.util.CellInfoUtils;
import com.beltarex.gsmfieldtestlib.util.ColorScale;
import com.beltarex.gsmfieldtestlib.util.FontLoader;
import com.beltarex.gsmfieldtestpro.R;

public class BottomBarFragment extends Fragment implements CCMApplication.StateListener, LocationTracker.Listener, SignalStateDispatcher.PhonesListener {

    /**
     * Returned by ButterKnife.bind in onCreateView() and used once in onDestroyView(); the binding
     * throws if unbind() is called a second time.
     */
    private Unbinder unbinder;

    /**
     * Warning line that is shown only while the service is on and either GPS is off or the current
     * fix is coarser than the preference limit.
     */
    @BindView(R.id.bottom_bar_message) TextView mMessage;

    @BindView(R.id.bottom_bar_network_type) TextView mNetworkType;
    @BindView(R.id.bottom_bar_cid) TextView mCid;
    /**
     * This container and its label are shared by LAC (generations 0 to 2) and TAC (generation 4):
     * the label text is swapped per generation, and the container is hidden for generation 3.
     */
    @BindView(R.id.bottom_bar_ac_container) View mAreaCodeContainer;
    @BindView(R.id.bottom_bar_ac_label) TextView mAreaCodeLabel;
    @BindView(R.id.bottom_bar_ac) TextView mAreaCode;
    /**
     * The RSSI row is shown for generations 0 to 3, and the RSRP row below it only for generation
     * 4.
     */
    @BindView(R.id.bottom_bar_rssi_container) View mRssiContainer;
    @BindView(R.id.bottom_bar_rssi) TextView mRssi;
    @BindView(R.id.bottom_bar_rsrp_container) View mRsrpContainer;
    @BindView(R.id.bottom_bar_rsrp) TextView mRsrp;

    /**
     * Single text line shown instead of mCellDataContainer for a stopped service and for
     * non-serving radio states; the code toggles the two views together.
     */
    @BindView(R.id.bottom_bar_text) TextView mText;
    @BindView(R.id.bottom_bar_cell_data_container) View mCellDataContainer;

    /**
     * Last fix from onLocationChanged(); while it is null, updateStatusMessage() skips the
     * accuracy check.
     */
    private Location location;
    /**
     * Phone chosen by SignalStateDispatcher.pickPhone on each phones change; while it is null,
     * updateCellViews() hides the cell data.
     */
    private CellStateListener phone;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_bar, container, false);
        // The Unbinder is kept so onDestroyView() can clear the bound view fields.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Apart from the area-code label, the label views are not bound fields, so they are looked
        // up here only to set the font.
        Typeface font = FontLoader.getTypeface();
        mText.setTypeface(font);
        mMessage.setTypeface(font);

        mNetworkType.setTypeface(font);

        ((TextView)view.findViewById(R.id.bottom_bar_cid_label)).setTypeface(font);
        mCid.setTypeface(font);
        ((TextView)view.findViewById(R.id.bottom_bar_ac_label)).setTypeface(font);
        mAreaCode.setTypeface(font);
        ((TextView)view.findViewById(R.id.bottom_bar_rssi_label)).setTypeface(font);
        mRssi.setTypeface(font);
        ((TextView)view.findViewById(R.id.bottom_bar_rsrp_label)).setTypeface(font);
        mRsrp.setTypeface(font);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every listener added here is removed in onPause(). Keep the two lists in step, or
        // callbacks could reach this fragment after its views are unbound.
        CCMApplication.getInstance().addStateListener(this);
        CCMApplication.getSignalDispatcher().addListener(this);
        CCMApplication.getLocator().addListener(this);
    }

    @Override
    public void onPause() {
        CCMApplication.getSignalDispatcher().removeListener(this);
        CCMApplication.getLocator().removeListener(this);
        CCMApplication.getInstance().removeStateListener(this);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onServiceStateChanged(CCMService.ServiceState state) {
        // The state argument is not read; refresh() asks CCMApplication for the service state
        // again.
        refresh();
    }

    @Override
    public void onPhonesChanged(CellStateListener phone0, CellStateListener phone1, CellStateListener activePhone) {
        phone = SignalStateDispatcher.pickPhone(phone0, phone1, activePhone);
        refresh();
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
        refresh();
    }



    /**
     * The message is updated first and the cell views second; each step reads the service state on
     * its own.
     */
    private void refresh() {
        updateStatusMessage();
        updateCellViews();
    }

    /**
     * A warning can appear only while the service is on, and GPS being off takes priority over
     * accuracy. In every other case the message is hidden.
     */
    private void updateStatusMessage() {
        if (CCMApplication.getInstance().getServiceState() == CCMService.ServiceState.ServiceOn) {
            LocationManager locationManager = (LocationManager)getContext().getSystemService(Context.LOCATION_SERVICE);
            boolean gpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!gpsProviderEnabled) {
                showMessage(getString(R.string.msg_gps_is_off));
                return;
            }

            if (location != null) {
                // The float accuracy is truncated toward zero before the comparison. With a limit
                // of 20, an accuracy of 20.9 becomes 20 and gives no warning, while 25.4 becomes
                // 25 and the message shows 25.
                int currentLocationAccuracy = (int)location.getAccuracy();
                if (currentLocationAccuracy > CCMApplication.getPreferences().getLocationAccuracyLimit()) {
                    showMessage(getString(R.string.msg_insufficient_accuracy, currentLocationAccuracy));
                    return;
                }
            }
        }
        // Reached when the service is not ServiceOn, or when it is on, GPS is enabled, and the fix
        // is either absent or within the limit.
        hideMessage();
    }

    private void updateCellViews() {
        // ServiceOff returns early with the stopped text. Any state other than ServiceOn and
        // ServiceOff falls through and leaves the visibility of both views unchanged.
        switch (CCMApplication.getInstance().getServiceState()) {
            case ServiceOn:
                mText.setVisibility(View.GONE);
                mCellDataContainer.setVisibility(View.VISIBLE);
                break;

            case ServiceOff:
                mText.setVisibility(View.VISIBLE);
                mCellDataContainer.setVisibility(View.GONE);
                mText.setText(getString(R.string.msg_service_stopped));
                return;
        }

        // Only the container is hidden here; mText keeps whatever it showed before.
        if (phone == null) {
            mCellDataContainer.setVisibility(View.GONE);
            return;
        }

        // The preferences are read on every refresh, so a format or colour change shows at the
        // next callback.
        boolean hexFormat = CCMApplication.getPreferences().isHexFormat();

        int dataNetworkType = phone.getNetworkType();
        // The generation number picks the set of fields in the switch below.
        int currentGeneration = CellInfoUtils.getGenerationFromNetworkType(dataNetworkType);
        ServiceState serviceState = phone.getServiceState();
        // With a null state both views are hidden, so only the message line can remain.
        if (serviceState == null) {
            mText.setVisibility(View.GONE);
            mCellDataContainer.setVisibility(View.GONE);
        } else {
            // Radio states other than the four handled below leave the views as they were.
            switch (serviceState.getState()) {
                case ServiceState.STATE_IN_SERVICE:
                    boolean bluetogreen = CCMApplication.getPreferences().getMarkersColorScheme() == AppPreferences.ColorScheme.FROM_BLUE_TO_GREEN;

                    String networkTypeName = CellInfoUtils.getNetworkTypeName(dataNetworkType);
                    mNetworkType.setText(networkTypeName);
                    // Within this case the row is hidden only when getNetworkTypeName returns an
                    // empty string.
                    int networkTypeVisibility =
                            (serviceState.getState() == ServiceState.STATE_IN_SERVICE ||
                                    serviceState.getState() == ServiceState.STATE_EMERGENCY_ONLY) &&
                                    !"".equals(networkTypeName) ?
                                    View.VISIBLE :
                                    View.GONE;
                    mNetworkType.setVisibility(networkTypeVisibility);

                    // Missing values: -1 for ids, 99 for ASU, Integer.MAX_VALUE for RSRP
                    CellSignal currentCell = phone.getCurrentCell();
                    int rawCid = currentCell != null && currentCell.getCell() != null ? currentCell.getCell().rawCid : -1;
                    int lac = currentCell != null && currentCell.getCell() != null ? currentCell.getCell().areaCode : -1;
                    int asu = currentCell != null && currentCell.getSignal() != null ? currentCell.getSignal().asu : 99;
                    // The hue derived from asu colours the RSSI text for every generation; the
                    // boolean passed along is true only for generation 4.
                    int level = ColorScale.levelToHue(asu, currentGeneration == 4);
                    int color = ColorScale.levelToColor(level, bluetogreen);
                    // Each string stays "-" unless its generation's case fills it. A generation
                    // outside 0 to 4 matches no case, so every field shows "-" and no row
                    // visibility changes.
                    String currentCellString = "-", acString = "-", rssiString = "-", rsrpString = "-";
                    // rsrpColor stays -1 outside generation 4 and is still applied to mRsrp, whose
                    // row is hidden in those generations.
                    int rsrpColor = -1;
                    switch (currentGeneration) {
                        case 0:
                        case 1:
                        case 2:
                            // When rawCid is -1 the field shows "-"; otherwise formatCell16
                            // renders it in hex or decimal according to the preference.
                            currentCellString = rawCid == -1 ? "-" : CellInfoUtils.formatCell16(rawCid, hexFormat);
                            mAreaCodeContainer.setVisibility(View.VISIBLE);
                            mAreaCodeLabel.setText(CCMApplication.getInstance().getString(R.string.summary_info_lac_label));
                            acString = lac == -1 ? "-" : CellInfoUtils.formatLac(lac, hexFormat);
                            mRssiContainer.setVisibility(View.VISIBLE);
                            int gsmRssi = CellInfoUtils.gsmAsuToDbm(asu);
                            // A converted value of 0 is treated as no reading and shown as "-".
                            rssiString = gsmRssi == 0 ? "-" : Integer.toString(gsmRssi);
                            mRsrpContainer.setVisibility(View.GONE);
                            break;

                        case 3:
                            currentCellString = rawCid == -1 ? "-" : CellInfoUtils.formatCell32(rawCid, hexFormat);
                            mAreaCodeContainer.setVisibility(View.GONE);
                            mRssiContainer.setVisibility(View.VISIBLE);
                            int cdmaRssi = CellInfoUtils.normalizeAsu(asu);
                            // The normalized value goes to the RSSI row, and 0 again shows as "-".
                            rssiString = cdmaRssi == 0 ? "-" : Integer.toString(cdmaRssi);
                            mRsrpContainer.setVisibility(View.GONE);
                            break;

                        // the generation that reports TAC and RSRP
                        case 4:
                            currentCellString = rawCid == -1 ? "-" : CellInfoUtils.formatLacCi(rawCid, hexFormat);
                            mAreaCodeContainer.setVisibility(View.VISIBLE);
                            mAreaCodeLabel.setText(CCMApplication.getInstance().getString(R.string.summary_info_tac_label));
                            acString = lac == -1 ? "-" : CellInfoUtils.formatTac(lac, hexFormat);
                            mRssiContainer.setVisibility(View.GONE);
                            mRsrpContainer.setVisibility(View.VISIBLE);
                            int rsrp = currentCell != null && currentCell.getSignal() != null ? currentCell.getSignal().rsrp : Integer.MAX_VALUE;
                            rsrpString = rsrp == Integer.MAX_VALUE ? "-" : Integer.toString(rsrp);
                            // signalToColor is also called with Integer.MAX_VALUE when there is no
                            // signal object.
                            rsrpColor = ColorScale.signalToColor(rsrp);
                            break;
                    }
                    // All five fields are written after the switch, including those whose rows
                    // were just hidden.
                    mCid.setText(currentCellString);
                    mAreaCode.setText(acString);
                    mRssi.setText(rssiString);
                    mRssi.setTextColor(color);
                    mRsrp.setText(rsrpString);
                    mRsrp.setTextColor(rsrpColor);
                    break;

                // Out of service, emergency only and power off each replace the cell rows with a
                // status text line.
                case ServiceState.STATE_OUT_OF_SERVICE:
                    mCellDataContainer.setVisibility(View.GONE);
                    mText.setVisibility(View.VISIBLE);
                    mText.setText(CCMApplication.getInstance().getString(R.string.summary_info_status_out_of_service));
                    break;

                case ServiceState.STATE_EMERGENCY_ONLY:
                    mCellDataContainer.setVisibility(View.GONE);
                    mText.setVisibility(View.VISIBLE);
                    mText.setText(CCMApplication.getInstance().getString(R.string.summary_info_status_emergency_only));
                    break;

                case ServiceState.STATE_POWER_OFF:
                    mCellDataContainer.setVisibility(View.GONE);
                    mText.setVisibility(View.VISIBLE);
                    mText.setText(CCMApplication.getInstance().getString(R.string.summary_info_status_radio_off));
                    break;
            }
        }
    }

    private void showMessage(String message) {
        mMessage.setVisibility(View.VISIBLE);
        mMessage.setText(message);
    }

    private void hideMessage() {
        mMessage.setVisibility(View.GONE);
    }
}
