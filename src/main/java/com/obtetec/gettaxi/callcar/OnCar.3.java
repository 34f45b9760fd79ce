/*
 * Wires every click handler of the in-ride screen, where the passenger is already in the car. The
 * handlers open other pages, fragments and activities, re-center the map on the car, switch the
 * focused trip, contact support, edit the destination or payment, and copy the trip id. Handlers
 * read the public fields (carInfo, dispatchState, work, payState, mapView) when they are clicked,
 * not when they are registered, so they always see the latest values. setListener must run after
 * the views are bound, because it dereferences each view at once.
 */
package com.obtetec.gettaxi.callcar;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obtetec.gettaxi.DispatchActivity;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.Signing.EditSigningFragment;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.ZendeskManager;
import com.obtetec.gettaxi.asynctask.ZendeskGetTicketIdByQuery;
import com.obtetec.gettaxi.asynctask.ZendeskUpdateFields;
import com.obtetec.gettaxi.bean.Offset;
import com.obtetec.gettaxi.chatting.item.ChatItem;
import com.obtetec.gettaxi.chatting.item.ChatMsgButton;
import com.obtetec.gettaxi.chatting.utils.ChatManager;
import com.obtetec.gettaxi.chatting.utils.ChatPreferences;
import com.obtetec.gettaxi.data.CarInfo;
import com.obtetec.gettaxi.data.DispatchState;
import com.obtetec.gettaxi.data.Page;
import com.obtetec.gettaxi.data.PayState;
import com.obtetec.gettaxi.data.Work;
import com.obtetec.gettaxi.menu.MenuMember;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.AdapterLinearLayout;
import com.obtetec.util.JDialog;
import com.obtetec.util.LocationUtil;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OnCar extends DispatchActivity implements
        GoogleMap.OnCameraMoveStartedListener {

    public ChatMsgButton mChatMsgButton;
    public CarInfo carInfo;
    public DispatchState dispatchState;
    public Work work;
    public PayState payState;
    /**
     * Icon for the car marker that the re-center handler redraws.
     */
    public BitmapDescriptor CAR_IMG;
    /**
     * The single car marker on the map; the re-center handler removes it before adding a new one,
     * so at most one car marker exists.
     */
    public Marker carMarker;
    /**
     * Preferred re-center target; when non-null it wins over the car location and the device
     * location.
     */
    public CameraUpdate cameraUpdate;

    public TextView textWid, btnEmailSetting;
    public ImageView imgEditDest;
    public MtaxiButton btnOpenCoupon, btnPay, btnPersonal, btnOther,
            btnShare, btnCallCS, btnPaymethodChange, btnDriverInfo,
            btnOffset, btnInvite, btnCouponShare, btnRetarget, btnMoreCar;
    public GoogleMap mapView;
    /**
     * List of other trips; the click handler casts each adapter item to Work.
     */
    public AdapterLinearLayout viewOtherWorkMain;

    /**
     * Registers all click handlers in one pass; each handler acts only when clicked and keeps no
     * state here beyond the fields it writes (carMarker, the focused work and the pay offset).
     */
    private void setListener() {
        btnOpenCoupon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isToOpenCoupon", true);
                changePage(Page.PAGE_MENU, bundle, null);
            }
        });

        btnPay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Carpool signing trips whose pay state is anything but 1 cannot go to the payment
                // page directly; the user is offered the signing editor instead. Any other case,
                // including a null signing, goes straight to the payment page.
                if (payState.getSigning() != null &&
                        payState.getSigning().isCarpool() &&
                        payState.getState() != 1
                ) {
                    // The Object array alternates a button label with its listener, giving two
                    // buttons: edit signing and back.
                    JDialog.showDialog(OnCar.this,
                            app.getString(R.string.note),
                            app.getString(R.string.on_car_carpool_edit_msg),
                            -1, new Object[]{
                                    app.getString(R.string.on_car_change_paymethod_alert_signing_carpool),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The editor gets the current signing, nego and work
                                            // from the pay state, opened locked in carpool mode 0
                                            // with a title bar.
                                            Fragment fragment = new EditSigningFragment();
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("signing", payState.getSigning());
                                            bundle.putSerializable("nego", payState.getNego());
                                            bundle.putInt("carpool_mode", 0);
                                            bundle.putBoolean("lock", true);
                                            bundle.putSerializable("work", work);
                                            bundle.putBoolean("isShowTitleBar", true);
                                            fragment.setArguments(bundle);
                                            startFragment(fragment, "editSigningFragment", true);
                                        }
                                    },
                                    app.getString(R.string.back),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }});
                } else {
                    changePage(Page.PAGE_MPAY, null, null);
                }
            }
        });
        btnPersonal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changePage(Page.PAGE_MENU, null, null);
            }
        });
        btnOther.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changePage(Page.PAGE_OTHER, null, null);
            }
        });
        btnCouponShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changePage(Page.PAGE_SHARE, null, null);
            }
        });
        btnInvite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnInvite.setOnClickListener(vw ->
                        changePage(Page.PAGE_SHARE, null, 2));
            }
        });
        btnRetarget.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Target fallback order: the stored cameraUpdate, then the car location at zoom
                // 17, then the device location or its default at zoom 17.
                if (cameraUpdate != null) {
                    moveCamera(cameraUpdate);
                } else if (carInfo.getLocation() != null) {
                    moveCamera(CameraUpdateFactory.newLatLngZoom(carInfo.getLocation(), 17f));
                } else {
                    LatLng latLng = LocationUtil.getCurrentLatLngOrDefault(OnCar.this);
                    moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17f));
                }
                // The old marker is removed even when no new car location exists, so the map can
                // end up with no car marker.
                if (carMarker != null)
                    carMarker.remove();
                if (carInfo != null && carInfo.getLocation() != null) {
                    carMarker = mapView.addMarker(new MarkerOptions().icon(CAR_IMG).position(carInfo.getLocation()));
                }
            }
        });

        viewOtherWorkMain
                .setOnItemClickListener(new AdapterLinearLayout.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterLinearLayout parent,
                                            View v, int position, long id) {
                        // A trip whose process state is 9 is handed to onFocusWorkCarAbort and
                        // does not become the focused work.
                        if (((Work) parent.getAdapter().getItem(position)).getDispatchState()
                                .getProcessState() == 9) {
                            onFocusWorkCarAbort();
                        } else {
                            // The focus must be set before getFocusWork() is read on the next
                            // line; a focused work in state 5 stays on this screen, any other
                            // state goes through changeView.
                            app.setFocusWork((Work) parent.getAdapter().getItem(
                                    position));
                            if (app.getFocusWork().getState() == 5) {
                                initCarInfo();
                                // dispatchState and work are read after initCarInfo has run. The
                                // booking id wins when it is non-empty; for example, a null or ""
                                // booking id falls back to work.getWorkId().
                                String workId = (dispatchState.getBookWid() != null &&
                                        dispatchState.getBookWid().length() > 0) ?
                                        dispatchState.getBookWid() : work.getWorkId();
                                ArrayList<ChatItem> unsendList =
                                        ChatPreferences.getUnsendListWithWid(workId);
                                // If unsent chat messages exist, the button shows the text of the
                                // newest one (the last in the list). Otherwise its animation is
                                // cleared and it shows the default hint.
                                if (unsendList != null && unsendList.size() > 0)
                                    updateChatMsgButton(unsendList.get(unsendList.size() - 1).
                                            getTextMsg(), workId);
                                else {
                                    mChatMsgButton.clearAnimation();
                                    updateChatMsgButton(app.
                                            getString(R.string.car_coming_chatting_hint), workId);
                                }
                                // The chat manager is pointed at this activity before the in-car
                                // dialog opens.
                                ChatManager.getInstance().setActivity(OnCar.this);
                                showOnCarDialog();
                            } else {
                                changeView();
                            }

                        }
                    }
                });

        btnDriverInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Padding is given in dp and scaled to pixels; at density 2.0, 15 × 2.0 gives 30
                // px on each side.
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                float density = displayMetrics.density;
                final Dialog dialog = new Dialog(OnCar.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog);
                Window window = dialog.getWindow();
                // A transparent window background lets only the dialog layout itself show.
                window.setBackgroundDrawableResource(R.color.transparent);
                LinearLayout viewHolder = dialog
                        .findViewById(R.ViewId.dialog_context);
                TextView tvTitle = dialog.findViewById(R.ViewId.title);
                ImageView image = new ImageView(OnCar.this);
                LayoutParams imgLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                int padding = (int) (15 * density);
                image.setPadding(padding, padding, padding, padding);
                image.setLayoutParams(imgLayoutParams);
                image.setScaleType(ScaleType.FIT_CENTER);
                tvTitle.setText(app.getString(R.string.on_car_driver_license));
                // Index 1 inserts the image as the second child of the dialog body, after whatever
                // view already sits at position 0.
                viewHolder.addView(image, 1);
                dialog.show();
                // Glide loads the license image into the view asynchronously after the dialog is
                // shown, so the dialog can appear before the picture does.
                if (!(isDestroy() && isFinishing()))
                    Glide.with(OnCar.this).load(work.getCarInfo().getLicenseImage()).into(image);
            }
        });

        btnCallCS.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With support messaging enabled, the user chooses between calling and online
                // help; otherwise the handler goes straight to the call path.
                if (app.getDispatchSettings().isZendeskEnable()) {
                    JDialog.showDialog(
                            OnCar.this,
                            app.getString(R.string.note),
                            "",
                            -1,
                            new Object[]{
                                    app.getString(R.string.menu_help_call),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // Without phone permission the click only requests it
                                            // and does not dial; the user must tap again after
                                            // granting.
                                            if (checkPhonePermission())
                                                UiHelper.doDialAction(OnCar.this, dispatchState.getServicePhone(), "9");
                                            else
                                                requestPhonePermission();
                                        }
                                    },
                                    app.getString(R.string.menu_help_online),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // Messaging opens with the work id and the origin's
                                            // display text. The ticket lookup then runs in the
                                            // background and never blocks the UI.
                                            ZendeskManager.Companion.showMessaging(OnCar.this,
                                                    app, work.getWorkId(),
                                                    dispatchState.getOrigin().getDisplay());
                                            // The lookup and the field update each run on their
                                            // own single-thread executor, so the update starts
                                            // only once the lookup has returned an id.
                                            new ZendeskGetTicketIdByQuery(app, new OnTaskCompleted<Integer>() {
                                                @Override
                                                public void onTaskCompleted(Integer ticketId) {
                                                    // Only a non-null, positive ticket id triggers the
                                                    // field update; 0, a negative id or null does
                                                    // nothing.
                                                    if (ticketId != null && ticketId > 0) {
                                                        ZendeskUpdateFields fields = new ZendeskUpdateFields(app);
                                                        ExecutorService service = Executors.newSingleThreadExecutor();
                                                        fields.executeOnExecutor(service,
                                                                fields.new Request(work.getWorkId(), ticketId));
                                                    }
                                                }
                                            }).executeOnExecutor(Executors.newSingleThreadExecutor());

                                        }

                                    },
                                    app.getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                        }
                                    }});
                } else {
                    if (checkPhonePermission())
                        UiHelper.doDialAction(OnCar.this, dispatchState.getServicePhone(), "9");
                    else
                        requestPhonePermission();
                }
            }
        });

        btnPaymethodChange.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The analytics event is logged after changePaymethod returns, on every click,
                // whether or not the method actually changed.
                changePaymethod();
                UiHelper.FirebaseLog(app, "change_paymethod", "06", "change_paymethod");
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share activity receives the trip id as "wid" and the car's mid as "mid";
                // carInfo must be non-null here.
                Intent intentActivityShareWid = new Intent(OnCar.this, ActivityShareWid.class);
                Bundle bundleIntentActivityShareWid = new Bundle();
                bundleIntentActivityShareWid.putString("wid", work.getWorkId());
                bundleIntentActivityShareWid.putString("mid", carInfo.getMid());
                intentActivityShareWid.putExtras(bundleIntentActivityShareWid);
                startActivity(intentActivityShareWid);
            }
        });

        imgEditDest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OnCar.this, PlaceActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("point", dispatchState.getPoint());
                bundle.putSerializable("pre_fare", dispatchState.getPreFare());
                bundle.putSerializable("bfleetId", dispatchState.getBfleetId());
                // The first destination point that may still be edited. An arrive point of 0 maps
                // to 1 and any other value maps to one less, so 3 gives 2.
                bundle.putInt("disable_point", dispatchState.getArrivePoint() == 0 ? 1 :
                        dispatchState.getArrivePoint() - 1);
                // The origin is always locked, since the ride has already started.
                bundle.putBoolean("isOriginLock", true);
                // Intermediate points are locked only for meter calls that also carry a meter
                // discount.
                bundle.putBoolean("isMidLock", dispatchState.isMeterCallCar() &&
                        dispatchState.isMeterDiscount());
                // The destination locks in two cases. The first is a meter call that allows
                // destination edits on a car whose meter equals METER_NONE. The second is a
                // non-meter call that already has both a pre-fare and a destination. A non-meter
                // call with no pre-fare stays editable.
                bundle.putBoolean("isDestLock", (dispatchState.isMeterCallCar() &&
                        dispatchState.isCallCarEditDest() &&
                        carInfo.getMeter().equals(CarInfo.METER_NONE)) ||
                        (!dispatchState.isMeterCallCar() &&
                                dispatchState.getPreFare() != null &&
                                dispatchState.getDestination() != null));
                intent.putExtras(bundle);
                // Request code 1 is the key under which the chosen place returns to this
                // activity's result callback.
                startActivityForResult(intent, 1);
                UiHelper.FirebaseLog(app, "edit_dest", "05", "edit_dest");
            }
        });

        btnEmailSetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An unconfirmed email gets a one-button prompt that opens the member page. A
                // confirmed email gets a notice that only dismisses.
                if (!app.getMemberProfile().isMailConfirm()) {
                    JDialog.showDialog(OnCar.this,
                            app.getString(R.string.note),
                            app.getString(R.string.car_coming_email_setting_msg),
                            -1,
                            new Object[]{
                                    "前往",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            Intent intent = new Intent(OnCar.this, MenuMember.class);
                                            startActivity(intent);
                                            dialog.dismiss();
                                        }
                                    }});
                } else {
                    JDialog.showDialog(OnCar.this,
                            app.getString(R.string.note),
                            app.getString(R.string.car_coming_email_setting_confirm),
                            -1,
                            new Object[]{
                                    app.getString(R.string.iknow),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                        }
                                    }});
                }
            }
        });

        btnOffset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Fragment fragment = new OffsetFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("origin", dispatchState.getOrigin());
                // The offset id is passed only when the pay state already holds an offset;
                // otherwise the fragment opens with no preselection.
                if (work.getPayState().getOffset() != null)
                    bundle.putSerializable("offset", work.getPayState().getOffset().getId());
                bundle.putSerializable("workId", work.getWorkId());
                // The car group is passed only when car info exists, so the fragment must cope
                // with a missing carGroup.
                if (carInfo != null)
                    bundle.putString("carGroup", carInfo.getGroupId());
                bundle.putBoolean("isOnCar", true);
                fragment.setArguments(bundle);
                // The callback is set right after the fragment is started; it writes the chosen
                // offset into the work's pay state, which btnPay's page reads later.
                startFragment(fragment, "offsetFragment", true);
                ((OffsetFragment) fragment).setCallBackData((Offset offset) -> {
                    work.getPayState().setOffset(offset);
                    // A null offset or one with an empty name resets the button to the default
                    // select label; otherwise the label shows the offset's name.
                    if (offset != null && offset.getName().length() > 0)
                        btnOffset.setText(offset.getName());
                    else
                        btnOffset.setText(app.getString(R.string.slide_call_offset_select));
                });
            }
        });

        textWid.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Only the work id goes to the clipboard, as plain text; the toast confirms the
                // copy.
                ClipData clip = ClipData.newPlainText("text label", work.getWorkId());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getApplicationContext(),
                        app.getString(R.string.car_coming_copy_work_id), Toast.LENGTH_SHORT)
                        .show();
            }
        });

        btnMoreCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to callMoreCar on every click, with no check of trip state here.
                callMoreCar();
            }
        });
    }
}
